/*
 * Holds the Firebase objects the performance engine works with and publishes the most recently
 * constructed engine in a static field, so code without a reference can reach it through
 * getInstance(). Constructing an engine is the only way to set that field, and getInstance() fails
 * until the first construction.
 */
package app.perf;

import com.google.firebase.FirebaseApp;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

/**
 * The performance engine. It keeps what PerfEngineFactory hands it; getInstance() gives the one
 * built last.
 */
public class PerfEngine {
    /**
     * Volatile so that a thread calling getInstance() sees an engine another thread constructed;
     * each construction overwrites the previous one.
     */
    private static volatile PerfEngine instance;

    public final FirebaseApp firebaseApp;
    public final Provider gdtTransport;
    public final FirebaseInstallationsApi installations;
    public final Provider legacyTransport;
    public final RemoteConfigManager remoteConfigManager;
    public final ConfigResolver configResolver;
    public final SessionManager sessionManager;

    public PerfEngine(
            FirebaseApp firebaseApp,
            Provider gdtTransport,
            FirebaseInstallationsApi installations,
            Provider legacyTransport,
            RemoteConfigManager remoteConfigManager,
            ConfigResolver configResolver,
            SessionManager sessionManager) {
        this.firebaseApp = firebaseApp;
        this.gdtTransport = gdtTransport;
        this.installations = installations;
        this.legacyTransport = legacyTransport;
        this.remoteConfigManager = remoteConfigManager;
        this.configResolver = configResolver;
        this.sessionManager = sessionManager;
        // Set only after every field is assigned, so an engine read through getInstance() already
        // has all seven.
        instance = this;
    }

    /** The engine built last; IllegalStateException when none has been built yet. */
    public static PerfEngine getInstance() {
        // Read once into a local so the null check and the return see the same engine, even if
        // another is built in between.
        PerfEngine engine = instance;
        if (engine == null) {
            throw new IllegalStateException("The performance engine has not been built yet.");
        }
        return engine;
    }
}
