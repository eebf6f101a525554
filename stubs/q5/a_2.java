// Stand-in for the performance SDK (a telemetry service) under the name the app uses: the app-state
// monitor. It watches the app's activities and runs the callbacks handed to j when an activity
// first starts.
package q5;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class a_2 implements Application.ActivityLifecycleCallbacks {
    private static final a_2 instance = new a_2();
    private final List<a_3> coldStartCallbacks = new ArrayList<>();
    private Application watched;

    public static a_2 b() {
        return instance;
    }

    public void i(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (app != watched) {
            app.registerActivityLifecycleCallbacks(this);
            watched = app;
        }
    }

    public void j(a_3 callback) {
        coldStartCallbacks.add(callback);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        List<a_3> due = new ArrayList<>(coldStartCallbacks);
        coldStartCallbacks.clear();
        for (a_3 callback : due) callback.a();
    }

    @Override public void onActivityCreated(Activity activity, Bundle state) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
    @Override public void onActivityDestroyed(Activity activity) {}

    public interface a_3 {
        void a();
    }
}
