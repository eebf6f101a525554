// Stand-in for the Android support context compat code that the app uses under this name; it hands
// on to Context.
package N;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class b_2 {
    /** Starts a foreground service. */
    public static void p(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /** Registers a receiver with the given flags (4: not exported). */
    public static Intent l(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }
}
