package app.perf;

import A4.o_2;

import android.content.Context;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.session.SessionManager;

import java.util.concurrent.Executor;

public class PerfInitializer {

    public PerfInitializer(A4.f_2 app, o_2 firebaseRemoteConfig, Executor handler) {
        final Context context = app.m();
        r5.a_2.g().O(context);

        q5.a_2 firebasePerformance = q5.a_2.b();
        firebasePerformance.i(context);
        firebasePerformance.j(new AppInitCallback());

        // App start tracing is registered only when a remote config instance is supplied. Gauge
        // collection below starts either way.
        if (firebaseRemoteConfig != null) {
            AppStartTrace appStartTrace = AppStartTrace.k();
            appStartTrace.t(context);

            handler.execute(new AppStartTrace.c_2(appStartTrace));
        }

        SessionManager.getInstance().initializeGaugeCollection();
    }
}
