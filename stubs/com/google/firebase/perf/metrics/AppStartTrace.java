// Stand-in for the performance SDK (a telemetry service) under the name the app uses: the app-start
// trace. t keeps the app's context; c_2 is the task that the start-up hands to its executor.
package com.google.firebase.perf.metrics;

import android.content.Context;

public class AppStartTrace {
    private static final AppStartTrace instance = new AppStartTrace();
    Context context;

    public static AppStartTrace k() {
        return instance;
    }

    public void t(Context context) {
        this.context = context.getApplicationContext();
    }

    public static class c_2 implements Runnable {
        final AppStartTrace trace;

        public c_2(AppStartTrace trace) {
            this.trace = trace;
        }

        @Override
        public void run() {
        }
    }
}
