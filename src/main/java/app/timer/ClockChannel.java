/*
 * Exposes Android clock data to Flutter over two channels on the given messenger. A method channel
 * answers a "snapshot" call with the monotonic clock and the boot count. An event channel forwards
 * system time, timezone and date change broadcasts while a listener is subscribed. Its stream
 * handler registers a broadcast receiver on the application context in onListen and unregisters it
 * in onCancel, keeping it in one field between the two calls.
 */
package app.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public abstract class ClockChannel {
    /** Wires the clock MethodChannel + clock-change EventChannel onto the given messenger. */
    public static void registerChannels(Context appContext, BinaryMessenger messenger) {
        // MethodChannel: one-shot snapshot of the monotonic clock and the boot count.
        new MethodChannel(messenger, "garsatra/clock").setMethodCallHandler((call, result) -> {
            if ("snapshot".equals(call.method)) {
                // Reads with a default of -1, so a device without a boot_count setting yields -1,
                // which becomes null below.
                int bootCount = Settings.Global.getInt(appContext.getContentResolver(), "boot_count", -1);
                HashMap<String, Object> map = new HashMap<>();
                // elapsedRealtime counts milliseconds since boot, including deep sleep, and does
                // not move when the wall clock is set.
                map.put("mono", SystemClock.elapsedRealtime());
                map.put("boot", bootCount >= 0 ? bootCount : null);
                result.success(map);
            } else {
                // Any method name other than snapshot is answered as not implemented.
                result.notImplemented();
            }
        });

        // EventChannel: emit TIME_SET / TIMEZONE_CHANGED / DATE_CHANGED actions
        // to the Dart listener.
        new EventChannel(messenger, "garsatra/clock_events").setStreamHandler(new EventChannel.StreamHandler() {
            private BroadcastReceiver receiver;
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                BroadcastReceiver newReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent intent) {
                        // Each event carries only the intent's action string, for example
                        // Intent.ACTION_TIME_CHANGED.
                        events.success(intent.getAction());
                    }
                };
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                filter.addAction(Intent.ACTION_DATE_CHANGED);
                // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver, while
                // system broadcasts still arrive; ContextCompat applies the flag where the
                // platform needs it.
                ContextCompat.registerReceiver(appContext, newReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                receiver = newReceiver;
            }
            @Override
            public void onCancel(Object arguments) {
                if (receiver != null) {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered; that case is ignored so cancel always completes.
                    try { appContext.unregisterReceiver(receiver); } catch (IllegalArgumentException ignored) {}
                }
                // Cleared so a repeated onCancel skips unregistering.
                receiver = null;
            }
        });
    }
}
