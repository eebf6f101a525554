// Stand-in for the performance SDK (a telemetry service): its configuration resolver, which keeps
// the app's context.
package com.google.firebase.perf.config;

import android.content.Context;

public class ConfigResolver {
    private static final ConfigResolver instance = new ConfigResolver();
    Context context;

    public static ConfigResolver getInstance() {
        return instance;
    }

    public void setApplicationContext(Context context) {
        this.context = context;
    }
}
