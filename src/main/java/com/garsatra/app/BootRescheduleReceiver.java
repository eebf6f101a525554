/*
 * Runs the inherited boot-time reschedule on a named background thread using the application
 * context. A failure only logs its message, and the pending result is finished in every case so
 * the broadcast completes.
 */
package com.garsatra.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dexterous.flutterlocalnotifications.ScheduledNotificationBootReceiver;

public class BootRescheduleReceiver extends ScheduledNotificationBootReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Run the reschedule off the main thread; goAsync keeps the receiver alive until it finishes.
        final PendingResult result = goAsync();
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            try {
                BootRescheduleReceiver.super.onReceive(app, intent);
            } catch (Exception e) {
                Log.e("BootReschedule", "reschedule failed: " + e.getMessage());
            } finally {
                // Sits in finally so the async broadcast ends even when the parent receiver
                // throws.
                result.finish();
            }
        }, "garsatra-boot-reschedule").start();
    }
}
