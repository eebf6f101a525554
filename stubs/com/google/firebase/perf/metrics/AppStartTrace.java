// Stand-in for the performance SDK (a telemetry service): the app-start trace.
// registerActivityLifecycleCallbacks keeps the app's context; StartFromBackgroundRunnable is the
// task that the start-up hands to its executor.
package com.google.firebase.perf.metrics;

import android.content.Context;

public class AppStartTrace {
    private static final AppStartTrace instance = new AppStartTrace();
    Context context;

    public static AppStartTrace getInstance() {
        return instance;
    }

    public void registerActivityLifecycleCallbacks(Context context) {
        this.context = context.getApplicationContext();
    }

    public static class StartFromBackgroundRunnable implements Runnable {
        final AppStartTrace trace;

        public StartFromBackgroundRunnable(AppStartTrace trace) {
            this.trace = trace;
        }

        /**
         * Does nothing here; the SDK's runnable marks the trace as started from background.
         */
        @Override
        public void run() {
        }
    }
}
