// Stand-in for the performance SDK (a telemetry service) under the name the app uses: the gauge
// manager, which keeps the app's context.
package r5;

import android.content.Context;

public class a_2 {
    private static final a_2 instance = new a_2();
    Context context;

    public static a_2 g() {
        return instance;
    }

    public void O(Context context) {
        this.context = context;
    }
}
