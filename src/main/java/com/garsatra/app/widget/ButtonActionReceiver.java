/*
 * Forwards the widget's play and pause taps to Dart as "play" or "pause" events; any other action
 * is ignored.
 */
package com.garsatra.app.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.widget.HomeWidgetPlugin;

/**
 * Target of the widget's play/pause button: tells Dart through HomeWidgetPlugin's event channel.
 */
public class ButtonActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant side keeps a null action from throwing.
        if ("APPWIDGET_PLAY".equals(intent.getAction())) {
            HomeWidgetPlugin.broadcast("play");
        } else if ("APPWIDGET_PAUSE".equals(intent.getAction())) {
            HomeWidgetPlugin.broadcast("pause");
        }
    }
}
