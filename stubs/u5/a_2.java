// Stand-in for the performance SDK (a telemetry service) under the name the app uses: its logger.
package u5;

import android.util.Log;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 e() {
        return instance;
    }

    /** Logs a warning. */
    public void k(String format, Object... args) {
        Log.w("FirebasePerformance", String.format(format, args));
    }
}
