// Stand-in for the performance SDK (a telemetry service) under the name the app uses: the app
// handle, which gives the app's Context.
package A4;

import android.content.Context;

public class f_2 {
    private final Context context;

    public f_2(Context context) {
        this.context = context;
    }

    public Context m() {
        return context;
    }
}
