/*
 * Runs a background looper that keeps the home-screen widgets showing the active study session.
 * run() installs a static Handler that reads the session JSON from home_widget shared preferences
 * on each message. On MSG_START, if the app reported recent activity, it re-renders every widget
 * once per second until the session's remaining seconds are used up; otherwise it shows idle
 * widgets. MSG_REFRESH marks the thread paused and renders once without updating the clock or
 * progress bar. Each render builds a new RemoteViews for each widget id.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.garsatra.app.ForegroundService;
import com.garsatra.app.MainActivity;
import com.garsatra.app.widget.ButtonActionReceiver;
import com.garsatra.app.widget.HomeScreenWidgetProvider;

import es.antonborri.home_widget.HomeWidgetLaunchIntent;

import java.util.Date;

import app.timer.DrawableIds;
import app.timer.ViewIds;
import app.timer.LayoutIds;
import app.timer.ResIds;

public class WidgetUpdateThread extends HandlerThread {

    /**
     * These message codes are compared with msg.what in handleMessage: START begins the per-second
     * render loop and REFRESH renders once in paused mode.
     */
    public static int MSG_START = 1;
    public static int MSG_REFRESH = 2;
    /**
     * The handler is static so that outside code can send it messages. It is assigned only when
     * run() starts, and each thread that runs replaces it.
     */
    public static Handler handler;
    public final Context context;
    /**
     * Set from the handler thread before each render. While true, updateWidgets leaves the clock
     * text and progress bar unset.
     */
    public boolean paused = false;

    public WidgetUpdateThread(Context context) {
        super("ActiveWidgetController");
        this.context = context;
    }

    // True when the app reported activity within the last 40 seconds
    public final boolean isRecentlyActive(SharedPreferences prefs) {
        Date now = new Date();
        // The stored value is compared in epoch seconds, and a missing key reads as 0, which gives
        // false. For example, now 1,000,100 and stored 1,000,070 differ by 30, which is within 40,
        // so the result is true.
        int last = prefs.getInt("app_activity", 0);
        return (int) (now.getTime() / 1000) - last <= 40;
    }

    public final void showDefaultWidgets() {
        ComponentName provider = new ComponentName(context, HomeScreenWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        int[] widgetIds = appWidgetManager.getAppWidgetIds(provider);
        for (int appWidgetId : widgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.widgetLayout);
            // The click intent launches MainActivity with an empty Uri.
            PendingIntent openApp = HomeWidgetLaunchIntent.INSTANCE.getActivity(context, MainActivity.class, Uri.parse(""));
            views.setOnClickPendingIntent(ViewIds.playPauseButton, openApp);
            views.setImageViewResource(ViewIds.playPauseButton, ResIds.openAppIcon);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Formats an elapsed time given in milliseconds. For example, 125,000 ms becomes "02:05", and
     * 3,725,000 ms gives h=1, m=2, s=5, so "01:02:05".
     */
    public final String formatClock(long elapsed) {
        int seconds = (int) (elapsed / 1000);
        int s = seconds % 60;
        int m = (seconds % 3600) / 60;
        int h = seconds / 3600;
        String result;
        String seconds2 = (s < 10 ? "0" : "") + s;
        String minutes2 = (m < 10 ? "0" : "") + m;
        String hours2 = (h < 10 ? "0" : "") + h;
        // The hours field appears only from 3600 seconds upward; below that, minutes are not
        // capped at 59 but are already below 60.
        if (seconds >= (60 * 60))
            result = hours2 + ":" + minutes2 + ":" + seconds2;
        else
            result = minutes2 + ":" + seconds2;

        return result;
    }

    public final String formatDurationShort(long millis) {
        StringBuilder result = new StringBuilder();

        // For example, 5,400,000 ms gives "1s", which leaves 1,800,000 ms and adds "30dk", for
        // "1s30dk". Exactly 3,600,000 ms gives just "1s".
        if (millis >= 1000 * 60 * 60) {
            // Display hours
            result.append(millis / (1000 * 60 * 60));

            result.append("s"); // saat
            millis %= 1000 * 60 * 60;
        }

        // Seconds are dropped, so 150,000 ms shows as "2dk".
        if (millis >= 1000 * 60) {
            // Display minutes
            result.append(millis / (1000 * 60));

            result.append("dk"); // dakika
        }

        // Anything under one minute, including zero or negative values, shows as "0dk".
        if (result.length() == 0) {
            result.append("0dk");
        }

        return result.toString();
    }

    @Override
    public void interrupt() {
        super.interrupt();
        // A Thread can be started only once, so a new, unstarted instance with the same context is
        // stored in its place.
        ForegroundService.timerThread = new WidgetUpdateThread(this.context);
    }

    public final void updateWidgets(WidgetSessionData sessionData, SharedPreferences prefs) {
        ComponentName provider = new ComponentName(context, HomeScreenWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        int[] widgetIds = appWidgetManager.getAppWidgetIds(provider);

        Date now = new Date();
        // Measured from the parsed session start; a placeholder session's start is now, so this is
        // close to zero.
        long elapsedTime = now.getTime() - sessionData.startTime.getTime();
        boolean isRecentlyActive = this.isRecentlyActive(prefs);

        // Each color is an ARGB int chosen once per call from darkMode, then applied to every
        // widget.
        int backgroundColor = sessionData.darkMode ? 0xff1c1c1e : 0xffffffff;
        int mainTextColor = sessionData.darkMode ? 0xffffffff : 0xff000000;
        int transparentBlueColor = sessionData.darkMode ? 0xff2c2c2e : 0x1e7c7c7c;
        int transparentText = sessionData.darkMode ? 0xb3ffffff : 0xa4000000;
        int progressBg = sessionData.darkMode ? 0xff3a3a3c : 0x417c7c7c;

        for (int appWidgetId : widgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.widgetLayout);
            views.setInt(ViewIds.widgetRoot, "setBackgroundColor", backgroundColor);
            views.setInt(ViewIds.statsContainer, "setBackgroundColor", transparentBlueColor);
            PendingIntent openApp = HomeWidgetLaunchIntent.INSTANCE.getActivity(context, MainActivity.class, Uri.parse(""));
            views.setOnClickPendingIntent(ViewIds.widgetRoot, openApp);

            // Looks up the drawable by the snake-cased name; if no drawable matches, getIdentifier
            // returns 0.
            int resourceId = context.getResources().getIdentifier(sessionData.lectureImage, "drawable", context.getPackageName());
            views.setImageViewResource(ViewIds.lectureImage, resourceId);
            views.setTextViewText(ViewIds.lectureName, sessionData.lectureName);
            views.setTextViewText(ViewIds.repetitionText, sessionData.repetitionText);
            views.setInt(ViewIds.repetitionText, "setBackgroundResource", sessionData.darkMode ? DrawableIds.repetitionBackgroundDark : DrawableIds.repetitionBackgroundLight);

            // Elapsed time is added to the study total only while status is 1. For example,
            // 600,000 + 120,000 ms gives "12dk".
            String studyDuration = formatDurationShort(sessionData.status == 1 ? sessionData.studyDuration + elapsedTime : sessionData.studyDuration);
            views.setTextViewText(ViewIds.studyDurationText, studyDuration);
            views.setTextColor(ViewIds.studyDurationText, transparentText);

            // Likewise, elapsed time is added to the break total only while status is 0.
            String breakDuration = formatDurationShort(sessionData.status == 0 ? sessionData.breakDuration + elapsedTime : sessionData.breakDuration);
            views.setTextViewText(ViewIds.breakDurationText, breakDuration);
            views.setTextColor(ViewIds.breakDurationText, transparentText);

            views.setTextViewText(ViewIds.statusLabel, sessionData.status == 0 ? "Mola: " : "Oturum: ");
            views.setTextColor(ViewIds.statusLabel, transparentText);

            // Timer
            if (!paused) {
                String clockTime = formatClock(elapsedTime);
                views.setTextViewText(ViewIds.clockText, clockTime);
                views.setTextColor(ViewIds.clockText, mainTextColor);
            }

            // A duration of zero or less means there is no target, and "Serbest" is shown instead.
            String sessionDuration = sessionData.sessionDuration <= 0 ? "Serbest" : formatDurationShort(sessionData.sessionDuration);
            views.setTextViewText(ViewIds.sessionDurationText, sessionDuration);
            views.setTextColor(ViewIds.sessionDurationText, transparentText);

            // Status
            views.setImageViewResource(ViewIds.statusIcon, sessionData.status == 0 ? DrawableIds.breakStatusIcon : DrawableIds.studyStatusIcon);

            // Progress Bar
            if (!paused) {
                // Both values are in whole seconds; with no target they are both 0.
                int max = sessionData.sessionDuration <= 0 ? 0 : (int) sessionData.sessionDuration / 1000;
                int progress = sessionData.sessionDuration <= 0 ? 0 : (int) elapsedTime / 1000;
                views.setProgressBar(ViewIds.progressBar, max, progress, false);
            }

            // RemoteViews.setColorStateList exists only from API 31, so older devices keep the
            // tints defined in the layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                views.setColorStateList(ViewIds.progressBar, "setProgressBackgroundTintList", ColorStateList.valueOf(progressBg));
                views.setColorStateList(ViewIds.progressBar, "setProgressTintList", ColorStateList.valueOf(0xff46b4aa));
            }

            // Play/Pause button
            if (isRecentlyActive) {
                // pending intent sends broadcast when pressed
                Intent appWidgetIntent = new Intent(context, ButtonActionReceiver.class);
                // On break (status 0) the button sends a play action; otherwise it sends pause,
                // and the icon below matches the action.
                appWidgetIntent.setAction(sessionData.status == 0 ? "APPWIDGET_PLAY" : "APPWIDGET_PAUSE");
                // Android 12 and later require an explicit mutability flag on a PendingIntent, and
                // this one is marked immutable.
                PendingIntent appWidgetPendingIntent = PendingIntent.getBroadcast(context, 0,
                        appWidgetIntent, PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(ViewIds.playPauseButton, appWidgetPendingIntent);
                views.setImageViewResource(ViewIds.playPauseButton, sessionData.status == 0 ? ResIds.playIcon : ResIds.pauseIcon);
            } else {
                // When the app isn't recently active, the button only opens the app.
                views.setOnClickPendingIntent(ViewIds.playPauseButton, openApp);
                views.setImageViewResource(ViewIds.playPauseButton, ResIds.openAppIcon);
            }

            // trigger view updates
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void run() {
        // This run() replaces HandlerThread's own without calling super, so it prepares the looper
        // itself. Looper.prepare throws if the thread already has a looper, hence the check.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Clears the pending runnable from any earlier START, so only one loop runs at a
                // time; a REFRESH also stops the loop.
                this.removeCallbacksAndMessages(null);
                SharedPreferences prefs = es.antonborri.home_widget.HomeWidgetPlugin.Companion.getData(getContext(WidgetUpdateThread.this));
                // A missing "activeData" entry reads as an empty string, which fromJson turns into
                // the placeholder session.
                WidgetSessionData sessionData = WidgetSessionData.fromJson(prefs.getString("activeData", ""));
                if (msg.what == MSG_START) {
                    setPaused(WidgetUpdateThread.this, false);
                    // If the app isn't recently active, idle widgets are shown and no loop is
                    // scheduled.
                    if (!isActive(WidgetUpdateThread.this, prefs)) {
                        showIdleWidgets(WidgetUpdateThread.this);
                        return;
                    }

                    // postAtTime works on the uptimeMillis clock, so the loop is anchored to this
                    // uptime value.
                    final long startTime = SystemClock.uptimeMillis();
                    int updatePeriodMillis = 1000; // 1 seconds
                    // For example, a session of 1,500,000 ms started from 300,000 ms gives 1500 −
                    // 300 = 1200 updates.
                    int remainingSeconds = (int) (sessionData.sessionDuration / 1000 - sessionData.startFrom / 1000);
                    // When there is no remaining time, the loop runs 18,000 one-second updates,
                    // which is five hours.
                    final int updateCount = remainingSeconds <= 0 ? 5 * 60 * 60 : remainingSeconds; // if no duration target set

                    // Re-render the widgets once per period until updateCount is reached
                    Handler h = this;
                    Runnable changeImageRunnable = new Runnable() {
                        public int i = 1;

                        @Override
                        public void run() {
                            renderWidgets(WidgetUpdateThread.this, sessionData, prefs);

                            // i counts renders done, so there are updateCount renders in total.
                            // Each one is scheduled at startTime + i × 1000 rather than relative
                            // to the last run, so slow renders don't push later ticks back.
                            if (i < updateCount) {
                                i++;
                                h.postAtTime(this, startTime + ((long) i * updatePeriodMillis));
                            }
                        }
                    };
                    // post the first Runnable after one period to start the loop
                    this.postAtTime(changeImageRunnable, startTime + updatePeriodMillis);
                } else if (msg.what == MSG_REFRESH) {
                    // The loop was already cleared above, so after this single render the widget
                    // stays as drawn until the next START.
                    setPaused(WidgetUpdateThread.this, true);
                    renderWidgets(WidgetUpdateThread.this, sessionData, prefs);
                }
            }
        };

        // Blocks, dispatching messages to the handler, until the looper quits.
        Looper.loop();
    }

    /**
     * These static helpers forward to the instance fields and methods; the handler's callbacks use
     * them.
     */
    public static Context getContext(WidgetUpdateThread controller) {
        return controller.context;
    }

    public static void setPaused(WidgetUpdateThread controller, boolean p) {
        controller.paused = p;
    }

    public static boolean isActive(WidgetUpdateThread controller, SharedPreferences prefs) {
        return controller.isRecentlyActive(prefs);
    }

    public static void showIdleWidgets(WidgetUpdateThread controller) {
        controller.showDefaultWidgets();
    }

    public static void renderWidgets(WidgetUpdateThread controller, WidgetSessionData sessionData, SharedPreferences prefs) {
        controller.updateWidgets(sessionData, prefs);
    }
}
