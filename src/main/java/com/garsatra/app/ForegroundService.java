/*
 * Keeps a foreground service alive with a timer notification built from the extras of each start
 * intent, and optionally runs a widget update thread. Every start posts a notification under id 1.
 * When extras are missing, the intent is null or building throws, a generic idle notification is
 * posted instead and the service stops. After the timer notification is posted, the service still
 * stops if StudyTimer reports no active session. The static timerThread set in onCreate is shared
 * with the static send methods, which post to WidgetUpdateThread's handler only while that thread
 * is alive.
 */
package com.garsatra.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.garsatra.app.widget.HomeScreenWidgetProvider;

import app.timer.StudyTimer;
import app.timer.DrawableIds;
import app.timer.ResIds;

import app.widget.WidgetUpdateThread;

public class ForegroundService extends Service {
    /**
     * Per-instance flag that makes createChannel run its channel setup at most once for this
     * service object.
     */
    public boolean channelCreated = false;
    /**
     * Static and volatile so the static send methods on other threads see the thread assigned in
     * onCreate. It is never cleared here, so it keeps an earlier value when no widgets exist.
     */
    public static volatile HandlerThread timerThread;
    /**
     * Becomes true once a timer notification is posted in showForeground, and false in onDestroy.
     */
    public static boolean running = false;

    /**
     * Large icons decoded lazily by loadIcon and reused across notification updates.
     */
    public Bitmap sessionIcon;
    public Bitmap breakIcon;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        // The widget update thread is only started when home screen widgets exist.
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        ComponentName widgetComponent = new ComponentName(this, HomeScreenWidgetProvider.class);
        int[] appWidgetIds = widgetManager.getAppWidgetIds(widgetComponent);
        // With no placed widgets, for example zero ids, no update thread is created and the send
        // methods find no live thread to post to.
        boolean widgetEnabled = appWidgetIds.length != 0;
        if (widgetEnabled) {
            timerThread = new WidgetUpdateThread(getApplicationContext());
            timerThread.start();
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gets the generic notification and stops the service.
        try {
            if (intent == null) {
                // On API 29 and later, the three-argument overload declares the media-playback
                // foreground type; older versions use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(1, buildIdleNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    startForeground(1, buildIdleNotification());
                }
                stopSelf();
                return Service.START_NOT_STICKY;
            } else {
                String lectureName = intent.getStringExtra("lectureName");
                String stopwatchTotalStudyText = intent.getStringExtra("stopwatchTotalStudyText");
                String stopwatchSessionText = intent.getStringExtra("stopwatchSessionText");
                String buttonText = intent.getStringExtra("buttonText");
                String sessionDurationText = intent.getStringExtra("sessionDurationText");
                // When the extra is absent, the default of 100 shows a full progress bar.
                int progressPercentage = intent.getIntExtra("progressPercentage", 100);

                // Drop a leading "00:" hours prefix from the stopwatch texts.
                if (lectureName != null && stopwatchTotalStudyText != null && stopwatchSessionText != null && buttonText != null) {
                    // "00:12:34" becomes "12:34", while "01:02:03" is shown unchanged; only one
                    // leading prefix is removed.
                    String totalStudyForDisplay = stopwatchTotalStudyText.startsWith("00:")
                            ? stopwatchTotalStudyText.substring(3)
                            : stopwatchTotalStudyText;
                    String sessionForDisplay = stopwatchSessionText.startsWith("00:")
                            ? stopwatchSessionText.substring(3)
                            : stopwatchSessionText;
                    // The session duration is optional, unlike the four values checked above; null
                    // becomes an empty content text.
                    String sessionDurNonNull = sessionDurationText != null ? sessionDurationText : "";
                    showForeground(lectureName, totalStudyForDisplay, sessionDurNonNull, sessionForDisplay, progressPercentage, buttonText);
                } else {
                    // Fallback if extras are missing; build a generic idle notification
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startForeground(1, buildIdleNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                    } else {
                        startForeground(1, buildIdleNotification());
                    }
                    stopSelf();
                    return Service.START_NOT_STICKY;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to the generic notification before stopping.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(1, buildIdleNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    startForeground(1, buildIdleNotification());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            stopSelf();
        }

        // Reached only after a timer notification was posted or an exception was handled. With no
        // active session, the notification is removed and the service stops.
        if (!StudyTimer.isActive()) {
            try {
                stopForeground(true);
            } catch (Exception ignored) {}
            stopSelf();
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    /**
     * Builds the low-priority, silent, ongoing placeholder notification whose tap opens
     * MainActivity. It creates the channel first so the channel id exists before use.
     */
    public final Notification buildIdleNotification() {
        createChannel();
        Intent mainIntent = new Intent(this, MainActivity.class);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(
                this, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(this, "ForegroundServiceChannel")
                .setContentTitle("GarsaTra")
                .setContentText("Çalışma oturumu başlatılıyor...")
                .setSmallIcon(ResIds.smallIcon)
                .setContentIntent(mainPendingIntent)
                .setSound(null)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    /**
     * Posts the timer notification under id 1, the same id as the idle one, so each start replaces
     * the shown notification. It then marks the service as running.
     */
    public final void showForeground(String lectureName, String stopwatchTotalStudyText, String sessionDurationText, String stopwatchSessionText, int progress, String buttonText) {
        Notification notification = buildTimerNotification(lectureName, stopwatchTotalStudyText, sessionDurationText, stopwatchSessionText, progress, buttonText);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(1, notification);
        }
        running = true;
    }

    /**
     * Builds the timer notification. For example, in study mode with session text "12:34", the
     * title is "Oturum: 12:34 " and the subtext is the lecture name followed by the total in
     * parentheses. The progress bar is determinate on a 0 to 100 scale. The single action button
     * sends an ACTION_CLICK broadcast to NotificationActionReceiver, and tapping the body opens
     * MainActivity.
     */
    public Notification buildTimerNotification(String lectureName, String stopwatchTotalStudyText, String sessionDurationText, String stopwatchSessionText, int progress, String buttonText) {
        createChannel();

        Intent mainIntent = new Intent(this, MainActivity.class);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(
                this, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent broadcastIntent = new Intent(this, NotificationActionReceiver.class);
        broadcastIntent.setAction("ACTION_CLICK");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent across
        // rebuilds instead of creating a new one each tick.
        PendingIntent broadcastPendingIntent = PendingIntent.getBroadcast(
                this, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String prefix = StudyTimer.isStudyMode() ? "Oturum: " : "Mola: ";
        String contentTitle = prefix + stopwatchSessionText + " ";

        return new NotificationCompat.Builder(this, "ForegroundServiceChannel")
                .setContentTitle(contentTitle)
                .setProgress(100, progress, false)
                .setContentText(sessionDurationText)
                .setSmallIcon(ResIds.smallIcon)
                .setSubText(lectureName + " (" + stopwatchTotalStudyText + ")")
                .setLargeIcon(loadIcon(StudyTimer.isStudyMode()))
                .setContentIntent(mainPendingIntent)
                .setSound(null)
                .setColor(Color.CYAN)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .addAction(ResIds.actionIcon, buttonText, broadcastPendingIntent)
                .build();
    }

    /**
     * Registers the channel whose id matches the one both builders use. The flag makes later calls
     * return immediately.
     */
    public final void createChannel() {
        if (channelCreated)
            return;
        NotificationChannel channel = new NotificationChannel(
                "ForegroundServiceChannel",
                "timer_channel",
                NotificationManager.IMPORTANCE_LOW);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);
        channelCreated = true;
    }

    /**
     * Decodes the bitmap for the current mode on first request and caches it, so each mode is
     * decoded at most once per service instance.
     */
    public final Bitmap loadIcon(boolean isStudyMode) {
        if (isStudyMode) {
            if (sessionIcon == null) {
                sessionIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.sessionLargeIcon);
            }
            return sessionIcon;
        } else {
            if (breakIcon == null) {
                breakIcon = BitmapFactory.decodeResource(getResources(), ResIds.breakLargeIcon);
            }
            return breakIcon;
        }
    }

    /**
     * Posts MSG_START to the widget thread's handler. The message is dropped silently if the
     * thread is absent, dead or has no handler yet.
     */
    public static void sendTimerTick() {
        Handler handler = WidgetUpdateThread.handler;
        if (ForegroundService.timerThread != null && ForegroundService.timerThread.isAlive() && handler != null) {
            handler.sendMessage(handler.obtainMessage(WidgetUpdateThread.MSG_START));
        }
    }

    /**
     * Sends MSG_REFRESH when tickOnly is true and message code 0 otherwise, under the same
     * liveness checks as sendTimerTick.
     */
    public static void sendTimerMessage(boolean tickOnly) {
        Handler handler = WidgetUpdateThread.handler;
        if (ForegroundService.timerThread != null && ForegroundService.timerThread.isAlive() && handler != null) {
            handler.sendEmptyMessage(tickOnly ? WidgetUpdateThread.MSG_REFRESH : 0);
        }
    }
}
