// Stand-in for the local-notifications Flutter plugin's boot receiver (it reschedules the Dart
// side's notifications, which do not exist here): it logs the action it was handed.
package com.dexterous.flutterlocalnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScheduledNotificationBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ScheduledNotifBoot", "reschedule on " + intent.getAction());
    }
}
