/*
 * Builds a PerfEngine from seven javax.inject providers, following the Dagger Factory contract.
 * get() asks each provider for its value in constructor order, casts it to the concrete type, and
 * passes the results through createEngine to the PerfEngine constructor. create() is a static path
 * equivalent to the constructor. The two transport dependencies arrive as Firebase inject
 * Providers, so PerfEngine receives lazy handles for them rather than built objects.
 */
package app.perf;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() pulls every dependency from its provider and builds a new PerfEngine, so nothing is
 * cached here.
 */
public final class PerfEngineFactory implements Factory {
    /**
     * The fields are raw Provider types, so the type each one must yield is fixed only by the
     * casts in get(). A provider that returns the wrong type fails with ClassCastException when
     * get() runs, not when the factory is built.
     */
    public final Provider firebaseAppProvider;
    public final Provider gdtTransportProvider;
    public final Provider installationsProvider;
    public final Provider legacyTransportProvider;
    public final Provider remoteConfigProvider;
    public final Provider configResolverProvider;
    public final Provider sessionManagerProvider;

    /**
     * Stores the providers as given, with no null checks, so a null provider fails only when get()
     * reaches it.
     */
    public PerfEngineFactory(
            Provider firebaseAppProvider,
            Provider gdtTransportProvider,
            Provider installationsProvider,
            Provider legacyTransportProvider,
            Provider remoteConfigProvider,
            Provider configResolverProvider,
            Provider sessionManagerProvider) {
        this.firebaseAppProvider = firebaseAppProvider;
        this.gdtTransportProvider = gdtTransportProvider;
        this.installationsProvider = installationsProvider;
        this.legacyTransportProvider = legacyTransportProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.configResolverProvider = configResolverProvider;
        this.sessionManagerProvider = sessionManagerProvider;
    }

    /**
     * Static entry point that behaves the same as the constructor; its argument order must match
     * the field order it fills.
     */
    public static PerfEngineFactory create(
            Provider firebaseAppProvider,
            Provider gdtTransportProvider,
            Provider installationsProvider,
            Provider legacyTransportProvider,
            Provider remoteConfigProvider,
            Provider configResolverProvider,
            Provider sessionManagerProvider) {
        return new PerfEngineFactory(
                firebaseAppProvider,
                gdtTransportProvider,
                installationsProvider,
                legacyTransportProvider,
                remoteConfigProvider,
                configResolverProvider,
                sessionManagerProvider);
    }

    /**
     * gdtTransport and legacyTransport share type Provider, so swapping them compiles silently. The
     * order must match the PerfEngine constructor.
     */
    public static PerfEngine createEngine(
            FirebaseApp firebaseApp,
            com.google.firebase.inject.Provider gdtTransport,
            FirebaseInstallationsApi installations,
            com.google.firebase.inject.Provider legacyTransport,
            RemoteConfigManager remoteConfigManager,
            ConfigResolver configResolver,
            SessionManager sessionManager) {
        // The arguments are passed straight through in the same positional order that createEngine
        // declares.
        return new PerfEngine(firebaseApp, gdtTransport, installations, legacyTransport, remoteConfigManager, configResolver, sessionManager);
    }

    /**
     * Java evaluates the arguments left to right, so the providers are queried in field order. If
     * one throws, no engine is built, and the providers queried before it may already have
     * produced their values.
     */
    @Override
    public PerfEngine get() {
        return createEngine(
                (FirebaseApp) this.firebaseAppProvider.get(),
                (com.google.firebase.inject.Provider) this.gdtTransportProvider.get(),
                (FirebaseInstallationsApi) this.installationsProvider.get(),
                (com.google.firebase.inject.Provider) this.legacyTransportProvider.get(),
                (RemoteConfigManager) this.remoteConfigProvider.get(),
                (ConfigResolver) this.configResolverProvider.get(),
                (SessionManager) this.sessionManagerProvider.get());

    }
}
