package app.perf;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import i5.h_2;

/**
 * The performance engine. It keeps what PerfEngineFactory hands it; c() gives the one built last.
 */
public class e_2 {
    private static volatile e_2 instance;

    public final A4.f_2 firebaseApp;
    public final h5.b_2 gdtTransport;
    public final h_2 installations;
    public final h5.b_2 legacyTransport;
    public final RemoteConfigManager remoteConfigManager;
    public final r5.a_2 gaugeManager;
    public final SessionManager sessionManager;

    public e_2(
            A4.f_2 firebaseApp,
            h5.b_2 gdtTransport,
            h_2 installations,
            h5.b_2 legacyTransport,
            RemoteConfigManager remoteConfigManager,
            r5.a_2 gaugeManager,
            SessionManager sessionManager) {
        this.firebaseApp = firebaseApp;
        this.gdtTransport = gdtTransport;
        this.installations = installations;
        this.legacyTransport = legacyTransport;
        this.remoteConfigManager = remoteConfigManager;
        this.gaugeManager = gaugeManager;
        this.sessionManager = sessionManager;
        instance = this;
    }

    /** The engine built last; IllegalStateException when none has been built yet. */
    public static e_2 c() {
        e_2 engine = instance;
        if (engine == null) {
            throw new IllegalStateException("The performance engine has not been built yet.");
        }
        return engine;
    }
}
