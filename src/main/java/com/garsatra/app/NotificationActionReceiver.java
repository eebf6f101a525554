package com.garsatra.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.timer.StudyTimer;

/**
 * BroadcastReceiver for the foreground notification's action; hands the
 * tap to StudyTimer.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // The intent's contents are ignored; every broadcast just notifies the listeners.
    StudyTimer.notifyListeners();
  }
}
