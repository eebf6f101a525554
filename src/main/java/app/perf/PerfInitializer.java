/*
 * Sets up performance monitoring at app start, and all of that work happens in the constructor. It
 * gives ConfigResolver the application context and registers activity lifecycle callbacks with
 * AppStateMonitor. It also registers an AppInitCallback for cold start and, when a start time
 * exists, starts app start tracing. Gauge collection through SessionManager is started last.
 */
package app.perf;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.StartupTime;
import com.google.firebase.perf.application.AppStateMonitor;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.session.SessionManager;

import java.util.concurrent.Executor;

public class PerfInitializer {

    public PerfInitializer(FirebaseApp app, StartupTime startupTime, Executor handler) {
        final Context context = app.getApplicationContext();
        // The application context is handed to ConfigResolver before any monitor is registered.
        ConfigResolver.getInstance().setApplicationContext(context);

        AppStateMonitor appStateMonitor = AppStateMonitor.getInstance();
        appStateMonitor.registerActivityLifecycleCallbacks(context);
        appStateMonitor.registerForAppColdStart(new AppInitCallback());

        // App start tracing is registered only when a start time is supplied. Gauge
        // collection below starts either way.
        if (startupTime != null) {
            AppStartTrace appStartTrace = AppStartTrace.getInstance();
            appStartTrace.registerActivityLifecycleCallbacks(context);

            // The background-start check runs on the supplied executor, not on the thread that
            // builds this object.
            handler.execute(new AppStartTrace.StartFromBackgroundRunnable(appStartTrace));
        }

        SessionManager.getInstance().initializeGaugeCollection();
    }
}
