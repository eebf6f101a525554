/*
 * Keeps one process-wide study or break session in static fields and drives a foreground-service
 * notification from it. startSession fills the fields and calls startTicker. Every 100 ms the
 * ticker formats the session's elapsed time and the total study time into a pipe-joined text. Only
 * when that text differs from the last one sent does it start ForegroundService again with the
 * values as intent extras. A generation counter, bumped by each startTicker and stopSession, lets
 * older ticker tasks see that they are stale. stopSession and a tick's final check-and-send share
 * the class lock.
 */
package app.timer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.garsatra.app.ForegroundService;

import io.flutter.plugin.common.EventChannel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public abstract class StudyTimer {
    /**
     * startTicker builds its intent from this context, so it must be set before a session starts;
     * stopSession skips the service and notification work while it is null.
     */
    public static Context appContext;
    public static volatile boolean running = false;
    public static String lectureName;
    /**
     * Planned session length in seconds; zero or less means no target, so formatDuration returns
     * null and progress stays 0.
     */
    public static int sessionDuration;
    /**
     * Study seconds done before this session; each tick unboxes it, so it must be non-null while a
     * session runs.
     */
    public static Integer studyDurationBeforeSession;
    /**
     * Expected as "yyyy-MM-dd HH:mm:ss"; if parsing fails, the session is counted from the moment
     * startTicker ran.
     */
    public static String sessionStartTime;
    /**
     * 1 means study mode, where elapsed session time is added to the total; other values leave the
     * total at the pre-session figure.
     */
    public static int status = 0;
    public static String buttonText;
    /**
     * A cancelled Timer rejects new tasks, so startTicker replaces this one each time.
     */
    public static Timer timer = new Timer();
    // Bumped on every restart or stop so that stale ticker tasks stop publishing.
    public static volatile int generation = 0;
    /**
     * Plain HashMap keyed by whatever object the caller passes; adding again with the same key
     * replaces the earlier sink.
     */
    public static final Map<Object, EventChannel.EventSink> listeners = new HashMap<>();
    // Last notification content sent; identical ticks are skipped.
    public static String lastText = "";

    // If a session is already running, the call is handled as an update.
    public static void startSession(
            String lectureName,
            Integer sessionDurationSeconds,
            Integer studyDurationBefore,
            String sessionStartTime,
            int status,
            String buttonText
    ) {
        // Handling the call as an update re-runs startTicker, which parses the start time again
        // and bumps the generation.
        if (running) {
            updateSession(lectureName, sessionDurationSeconds, studyDurationBefore,
                    sessionStartTime, status, buttonText);
            return;
        }
        StudyTimer.running = true;
        StudyTimer.lectureName = lectureName;
        StudyTimer.sessionDuration = sessionDurationSeconds;
        StudyTimer.studyDurationBeforeSession = studyDurationBefore;
        StudyTimer.sessionStartTime = sessionStartTime;
        StudyTimer.status = status;
        StudyTimer.buttonText = buttonText;
        startTicker();
    }

    // Synchronized with a tick's last check and service start, so a tick cannot start the service
    // again after this stops it.
    public static synchronized void stopSession() {
        // Bumped before cancelling, so a tick already past its first check fails the locked
        // recheck and sends nothing.
        generation++;
        timer.cancel();
        running = false;
        if (appContext != null) {
            Intent intent = new Intent(appContext, ForegroundService.class);
            appContext.stopService(intent);
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Null-checked because getSystemService can return null.
            if (manager != null) manager.cancel(1);
        }
    }

    // Stores the new values and restarts the ticker only while a session is running.
    public static void updateSession(
            String lectureName,
            Integer sessionDurationSeconds,
            Integer studyDurationBefore,
            String sessionStartTime,
            int status,
            String buttonText
    ) {
        StudyTimer.lectureName = lectureName;
        StudyTimer.sessionDuration = sessionDurationSeconds;
        StudyTimer.studyDurationBeforeSession = studyDurationBefore;
        StudyTimer.sessionStartTime = sessionStartTime;
        StudyTimer.status = status;
        StudyTimer.buttonText = buttonText;
        // The timer is cancelled even when no session runs; the next startTicker creates a fresh
        // one.
        timer.cancel();
        if (!running) return;
        startTicker();
    }

    public static void setLastText(String text) { lastText = text; }
    public static String getLastText() { return lastText; }
    /**
     * Epoch milliseconds of the session start, set by startTicker from sessionStartTime.
     */
    public static long sessionStartMillis = 0;

    public static String getLectureName() { return lectureName; }
    public static int getStatus() { return status; }
    public static String getButtonText() { return buttonText; }
    public static int getSessionDuration() { return sessionDuration; }
    public static Integer getStudyDurationBeforeSession() { return studyDurationBeforeSession; }
    public static Context getAppContext() { return appContext; }
    public static boolean isRunning() { return running; }
    public static long getSessionStartMillis() { return sessionStartMillis; }
    public static int getGeneration() { return generation; }

    /** True after a startForegroundService() call failed; the failure is not
     *  logged again until a later call succeeds. */
    public static volatile boolean serviceFailed = false;
    public static boolean isServiceFailed() { return serviceFailed; }
    public static void setServiceFailed(boolean v) { serviceFailed = v; }

    public static void setAppContext(Context ctx) {
        appContext = ctx;
    }

    public static boolean isActive() {
        return running;
    }

    public static boolean isStudyMode() {
        return status == 1;
    }

    public static void addListener(Object key, EventChannel.EventSink sink) {
        listeners.put(key, sink);
    }

    public static void removeListener(Object key) {
        listeners.remove(key);
    }

    public static void notifyListeners() {
        for (Map.Entry<Object, EventChannel.EventSink> entry : listeners.entrySet()) {
            entry.getValue().success("click");
        }
    }

    public static String buildDurationText() {
        return formatDuration();
    }

    public static String formatDuration() {
        // Worked examples: 5400 s rounds to 90 min and gives "1 saat 30 dk"; 3600 s gives "1
        // saat"; 89 s rounds to 1 min and gives "1 dakika"; 29 s rounds to 0 and gives "0 dakika".
        if (sessionDuration <= 0) return null;
        int totalMin = (int) Math.round(sessionDuration / 60.0);
        int hours = totalMin / 60;
        int mins = totalMin % 60;
        if (hours >= 1) {
            return mins == 0 ? hours + " saat" : hours + " saat " + mins + " dk";
        } else {
            return mins + " dakika";
        }
    }

    public static HashMap<String, String> getSnapshot() {
        // Returns null until both the pre-session study seconds and the start time are set; all
        // values are sent as strings.
        String studyBefore = studyDurationBeforeSession != null ? studyDurationBeforeSession + "" : null;
        String startTime = sessionStartTime;
        if (studyBefore == null || startTime == null) return null;
        HashMap<String, String> map = new HashMap<>();
        map.put("studyDurationBeforeSession", studyBefore);
        map.put("sessionDuration", sessionDuration + "");
        map.put("currentSessionStartTime", startTime);
        map.put("status", status + "");
        return map;
    }

    // Every 100 ms, pushes the current session state to ForegroundService
    // whenever the displayed text has changed.
    public static void startTicker() {
        // Pre-increment: the new task keeps this value, so every earlier task now fails its gen !=
        // generation check.
        final int gen = ++generation;
        // Reset so the first tick always sends, even when its text matches the last text of the
        // previous session.
        lastText = "";
        Intent serviceIntent = new Intent(appContext, ForegroundService.class);
        serviceIntent.putExtra("lectureName", lectureName);
        serviceIntent.putExtra("buttonText", buttonText);
        // A new formatter per call; it parses in the device's default time zone, and Locale.US
        // keeps digit parsing the same on any locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Fallback value that stays in place when parsing throws.
        sessionStartMillis = System.currentTimeMillis();
        try {
            Date d = sdf.parse(sessionStartTime);
            sessionStartMillis = d.getTime();
        } catch (Exception ignored) {}
        // The old Timer is cancelled and replaced, because scheduling on a cancelled Timer throws.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Early exit before formatting; the same conditions are checked again under the
                // lock.
                if (gen != generation || !StudyTimer.isRunning()) return;
                long rawDiff = System.currentTimeMillis() - StudyTimer.getSessionStartMillis();
                int diffSec = (int) (rawDiff / 1000L);
                // Clamped so a start time in the future shows 00:00:00 instead of negative parts.
                if (diffSec < 0) diffSec = 0;
                int seconds = diffSec % 60;
                int minutes = (diffSec / 60) % 60;
                // Hours are not wrapped, so 90061 seconds shows as 25:01:01.
                int hours = diffSec / 3600;
                String ss = seconds < 10 ? "0" + seconds : "" + seconds;
                String mm = minutes < 10 ? "0" + minutes : "" + minutes;
                String hh = hours < 10 ? "0" + hours : "" + hours;
                String sessionElapsed = hh + ":" + mm + ":" + ss;

                // Pre-session values below 3 count as 0. For example, 3700 with status 1 and
                // diffSec 20 gives 3720, shown as 01:02:00.
                int totalSec = StudyTimer.getStudyDurationBeforeSession() >= 3
                        ? StudyTimer.getStudyDurationBeforeSession() : 0;
                if (StudyTimer.getStatus() == 1) {
                    totalSec += diffSec;
                }
                int tSs = totalSec % 60;
                int tMm = (totalSec / 60) % 60;
                int tHh = totalSec / 3600;
                String tSsStr = tSs < 10 ? "0" + tSs : "" + tSs;
                String tMmStr = tMm < 10 ? "0" + tMm : "" + tMm;
                String tHhStr = tHh < 10 ? "0" + tHh : "" + tHh;
                String totalFormatted = tHhStr + ":" + tMmStr + ":" + tSsStr;

                // The text changes at most once per second unless a field changes, so most 100 ms
                // ticks end at the equality check and do not restart the service.
                String currentText = StudyTimer.getLectureName() + "|"
                        + StudyTimer.getStatus() + "|"
                        + StudyTimer.getButtonText() + "|"
                        + sessionElapsed + "|"
                        + totalFormatted;
                synchronized (StudyTimer.class) {
                    // generation and running are checked again because a stop or restart may have
                    // happened while the text was built; stopSession waits until the start below ends.
                    if (Objects.equals(StudyTimer.getLastText(), currentText)
                            || gen != StudyTimer.getGeneration()
                            || !StudyTimer.isRunning()) {
                        return;
                    }
                    StudyTimer.setLastText(currentText);
                    // Whole percent of the planned length: 900 s into an 1800 s session gives 50.
                    // It is capped at 100 below and is 0 when no length is set.
                    int durationPercentage = StudyTimer.getSessionDuration() <= 0
                            ? 0 : diffSec * 100 / StudyTimer.getSessionDuration();
                    serviceIntent.putExtra("progressPercentage", Math.min(durationPercentage, 100));
                    serviceIntent.putExtra("stopwatchSessionText", sessionElapsed);
                    serviceIntent.putExtra("stopwatchTotalStudyText", totalFormatted);
                    serviceIntent.putExtra("sessionDurationText", StudyTimer.buildDurationText());
                    try {
                        // Starting the already-running service again hands it the new extras on
                        // every changed text.
                        ContextCompat.startForegroundService(StudyTimer.getAppContext(), serviceIntent);
                        StudyTimer.setServiceFailed(false); // recovered
                    } catch (Exception ex) {
                        // Logged only once until a later call succeeds.
                        if (!StudyTimer.isServiceFailed()) {
                            StudyTimer.setServiceFailed(true);
                            android.util.Log.w("NotificationService",
                                    "startForegroundService failed: " + ex);
                        }
                    }
                }
            }
        }, 0, 100);
    }
}
