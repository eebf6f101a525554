package app.perf;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import i5.h_2;

import app.perf.e_2;

import w6.c_2;

/**
 * Each get() pulls every dependency from its provider and builds a new e_2, so nothing is cached
 * here.
 */
public final class PerfEngineFactory implements c_2 {
    public final M6.a_2 firebaseAppProvider;
    public final M6.a_2
            gdtTransportProvider;
    public final M6.a_2 installationsProvider;
    public final M6.a_2
            legacyTransportProvider;
    public final M6.a_2 remoteConfigProvider;
    public final M6.a_2 gaugeManagerProvider;
    public final M6.a_2 sessionManagerProvider;

    public PerfEngineFactory(
            M6.a_2 firebaseAppProvider,
            M6.a_2
                    gdtTransportProvider,
            M6.a_2 installationsProvider,
            M6.a_2
                    legacyTransportProvider,
            M6.a_2 remoteConfigProvider,
            M6.a_2 gaugeManagerProvider,
            M6.a_2 sessionManagerProvider) {
        this.firebaseAppProvider = firebaseAppProvider;
        this.gdtTransportProvider = gdtTransportProvider;
        this.installationsProvider = installationsProvider;
        this.legacyTransportProvider = legacyTransportProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.gaugeManagerProvider = gaugeManagerProvider;
        this.sessionManagerProvider = sessionManagerProvider;
    }

    /**
     * All seven providers share one type, so passing them in a different order still compiles.
     * Keep the constructor's order.
     */
    public static PerfEngineFactory create(
            M6.a_2 firebaseAppProvider,
            M6.a_2
                    gdtTransportProvider,
            M6.a_2 installationsProvider,
            M6.a_2
                    legacyTransportProvider,
            M6.a_2 remoteConfigProvider,
            M6.a_2 gaugeManagerProvider,
            M6.a_2 sessionManagerProvider) {
        return new PerfEngineFactory(
                firebaseAppProvider,
                gdtTransportProvider,
                installationsProvider,
                legacyTransportProvider,
                remoteConfigProvider,
                gaugeManagerProvider,
                sessionManagerProvider);
    }

    /**
     * gdtTransport and legacyTransport share type h5.b_2, so swapping them compiles silently. The
     * order must match the e_2 constructor.
     */
    public static e_2 createEngine(
            A4.f_2 firebaseApp,
            h5.b_2 gdtTransport,
            h_2 installations,
            h5.b_2 legacyTransport,
            RemoteConfigManager remoteConfigManager,
            r5.a_2 gaugeManager,
            SessionManager sessionManager) {
        return new e_2(firebaseApp, gdtTransport, installations, legacyTransport, remoteConfigManager, gaugeManager, sessionManager);
    }

    @Override
    public e_2 get() {
        // If a provider yields an object of the wrong type, the cast fails here with
        // ClassCastException.
        return createEngine(
                (A4.f_2) this.firebaseAppProvider.get(),
                (h5.b_2) this.gdtTransportProvider.get(),
                (h_2) this.installationsProvider.get(),
                (h5.b_2) this.legacyTransportProvider.get(),
                (RemoteConfigManager) this.remoteConfigProvider.get(),
                (r5.a_2) this.gaugeManagerProvider.get(),
                (SessionManager) this.sessionManagerProvider.get());

    }
}
