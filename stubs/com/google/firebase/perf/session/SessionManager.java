// Stand-in for the performance SDK (a telemetry service) under the name the app uses: its session
// manager.
package com.google.firebase.perf.session;

public class SessionManager {
    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Empty here; the SDK starts gauge collection.
     */
    public void initializeGaugeCollection() {
    }
}
