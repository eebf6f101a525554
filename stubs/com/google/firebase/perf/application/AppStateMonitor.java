// Stand-in for the performance SDK (a telemetry service): the app-state monitor. It watches the
// app's activities and runs the callbacks handed to registerForAppColdStart when an activity first
// starts.
package com.google.firebase.perf.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {
    private static final AppStateMonitor instance = new AppStateMonitor();
    private final List<AppColdStartCallback> coldStartCallbacks = new ArrayList<>();
    private Application watched;

    public static AppStateMonitor getInstance() {
        return instance;
    }

    public void registerActivityLifecycleCallbacks(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (app != watched) {
            app.registerActivityLifecycleCallbacks(this);
            watched = app;
        }
    }

    public void registerForAppColdStart(AppColdStartCallback callback) {
        coldStartCallbacks.add(callback);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        List<AppColdStartCallback> due = new ArrayList<>(coldStartCallbacks);
        coldStartCallbacks.clear();
        for (AppColdStartCallback callback : due) callback.onAppColdStart();
    }

    @Override public void onActivityCreated(Activity activity, Bundle state) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
    @Override public void onActivityDestroyed(Activity activity) {}

    public interface AppColdStartCallback {
        void onAppColdStart();
    }
}
