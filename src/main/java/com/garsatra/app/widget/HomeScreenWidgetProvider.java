/*
 * Answers every widget update by asking ForegroundService for one timer tick, so its widget thread
 * redraws; the widget ids passed in are not used.
 */
package com.garsatra.app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.garsatra.app.ForegroundService;

/**
 * The home-screen widget. Rendering is done by the widget thread that ForegroundService starts; an
 * update hands on to it.
 */
public class HomeScreenWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ForegroundService.sendTimerTick();
    }
}
