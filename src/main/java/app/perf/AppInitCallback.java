package app.perf;

import com.google.firebase.perf.application.AppStateMonitor;
import com.google.firebase.perf.logging.AndroidLogger;

// Ensures that attempting to initialize Firebase Performance before FirebaseApp is
// initialized won't result in crashes. We just won't capture any performance metrics.
public final class AppInitCallback implements AppStateMonitor.AppColdStartCallback {

    public static final AndroidLogger logger = AndroidLogger.getInstance();

    @Override
    public void onAppColdStart() {
        // Only IllegalStateException is logged and swallowed here; any other exception from
        // PerfEngine.getInstance() still reaches the caller.
        try {
            PerfEngine.getInstance();
        } catch (IllegalStateException e) {
            logger.warn(
                    "FirebaseApp is not initialized. Firebase Performance will not be collecting any"
                            + " performance metrics until initialized. %s",
                    e);
        }
    }
}
