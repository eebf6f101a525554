/*
 * Drives the study timer through the foregroundService method channel, as the Dart side would, and
 * checks the notification that ForegroundService shows. A start or update_stopwatch call sets
 * StudyTimer's static session state. Its ticker then starts ForegroundService with the session in
 * the intent extras. nextServiceStart catches that start from Robolectric's queue and runs it on a
 * fresh service, so that its foreground notification can be read. Because the timer state is
 * static, every test stops the session afterwards.
 */
package com.garsatra.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import app.timer.StudyTimer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StudySessionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        // Stops the session and its ticker, so they cannot start services or leave state behind
        // for the next test.
        StudyTimer.stopSession();
    }

    /**
     * Builds the arguments the Dart side sends. The start time is wall-clock time
     * startedSecondsAgo seconds back, formatted with a US locale so the digits stay ASCII; for
     * example, 900 gives a session that began fifteen minutes ago.
     */
    private static Map<String, Object> session(String lecture, int duration, int before, long startedSecondsAgo, int status) {
        Map<String, Object> args = new HashMap<>();
        args.put("lectureName", lecture);
        args.put("sessionDuration", duration);
        args.put("studyDurationBeforeSession", before);
        args.put("currentSessionStartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - startedSecondsAgo * 1000)));
        args.put("status", status);
        args.put("buttonText", "Bitir");
        return args;
    }

    /** Waits for the ticker's next start of ForegroundService and runs that start on a new service. */
    private ServiceController<ForegroundService> nextServiceStart(String lecture) throws InterruptedException {
        // Polls up to 100 times, sleeping 50 ms only when the queue is empty, so it waits about
        // five seconds at most; starts for another lecture, such as ticks of an earlier session,
        // are drained without sleeping.
        for (int i = 0; i < 100; i++) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && lecture.equals(started.getStringExtra("lectureName"))) {
                // Copying the caught intent keeps its extras; create and then startCommand run
                // onCreate and onStartCommand on a new service.
                return Robolectric.buildService(ForegroundService.class, new Intent(started)).create().startCommand(0, 1);
            }
            if (started == null) Thread.sleep(50);
        }
        throw new AssertionError("ForegroundService was not started for " + lecture);
    }

    private static Notification notificationOf(ServiceController<ForegroundService> service) {
        // The timer notification always uses id 1, which the stop check later finds gone.
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    @Test
    public void sessionThroughTheChannelShowsTheTimerNotificationUntilStopped() throws Exception {
        assertEquals(true, Dart.call("foregroundService", "start", session("Anatomi", 3600, 600, 900, 1)).value);
        assertEquals(true, Dart.call("foregroundService", "is_service_running", null).value);

        Notification n = notificationOf(nextServiceStart("Anatomi"));
        Bundle extras = n.extras;
        // Fifteen elapsed minutes show as 15:0 plus one digit, which allows a few seconds between
        // building the arguments and the tick; the title ends in a space.
        assertTrue(extras.getString(Notification.EXTRA_TITLE).matches("Oturum: 15:0\\d "));
        // 900 of 3600 seconds is 25 percent.
        assertEquals(25, extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("1 saat", extras.getString(Notification.EXTRA_TEXT));
        // The total is the 600 seconds before the session plus 900 in it, 1500 seconds, shown as
        // 25:0 plus one digit.
        assertTrue(extras.getString(Notification.EXTRA_SUB_TEXT).matches("Anatomi \\(25:0\\d\\)"));
        assertNotNull(extras.get(Notification.EXTRA_LARGE_ICON));
        assertEquals(1, n.actions.length);
        assertEquals("Bitir", n.actions[0].title);
        // The stored condition comes back with its numbers as strings.
        Map<?, ?> condition = (Map<?, ?>) Dart.call("foregroundService", "get_stopwatch_condition", null).value;
        assertEquals("600", condition.get("studyDurationBeforeSession"));
        assertEquals("1", condition.get("status"));

        // A break: the title says so and the total no longer grows with the session.
        Dart.call("foregroundService", "update_stopwatch", session("Fizyoloji", 3600, 600, 60, 0));
        extras = notificationOf(nextServiceStart("Fizyoloji")).extras;
        assertTrue(extras.getString(Notification.EXTRA_TITLE).matches("Mola: 01:0\\d "));
        // Exactly 10:00, the 600 seconds before the session, since the minute of break adds
        // nothing.
        assertEquals("Fizyoloji (10:00)", extras.getString(Notification.EXTRA_SUB_TEXT));

        assertEquals(true, Dart.call("foregroundService", "stop_service", null).value);
        assertEquals(false, Dart.call("foregroundService", "is_service_running", null).value);
        // Stopping stops ForegroundService and cancels notification 1.
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }

    @Test
    public void notificationActionSendsClickToEveryListener() throws Exception {
        List<Object> first = new ArrayList<>();
        List<Object> second = new ArrayList<>();
        Dart.messenger().listen("chronometerEventChannel", "first", first::add);
        Dart.messenger().listen("chronometerEventChannel", "second", second::add);
        Dart.call("foregroundService", "start", session("Anatomi", 3600, 0, 10, 1));
        Notification.Action action = notificationOf(nextServiceStart("Anatomi")).actions[0];

        // Sending the action's PendingIntent delivers "click" on chronometerEventChannel to every
        // listener; idling the main looper lets that delivery run before the next step.
        action.actionIntent.send();
        shadowOf(getMainLooper()).idle();
        // Once first is cancelled, only second gets the next click, so first holds one click and
        // second holds two.
        Dart.messenger().cancel("chronometerEventChannel", "first");
        action.actionIntent.send();
        shadowOf(getMainLooper()).idle();

        assertEquals(List.of("click"), first);
        assertEquals(List.of("click", "click"), second);
    }

    @Test
    public void longSessionsKeepTheHourAndCapTheProgress() throws Exception {
        // The session started two hours and five seconds ago against a one-hour target.
        Dart.call("foregroundService", "start", session("Anatomi", 3600, 0, 2 * 3600 + 5, 1));
        Bundle extras = notificationOf(nextServiceStart("Anatomi")).extras;
        // Past an hour the title shows hours too, and progress stops at 100 rather than 200.
        assertTrue(extras.getString(Notification.EXTRA_TITLE).matches("Oturum: 02:00:0\\d "));
        assertEquals(100, extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void serviceWithoutTimerDataShowsTheIdleNotificationAndStops() {
        // A null intent and an intent with no timer extras both take the idle path: a notification
        // titled GarsaTra, after which the service stops itself.
        for (Intent intent : new Intent[] {null, new Intent(app, ForegroundService.class)}) {
            ForegroundService service = Robolectric.buildService(ForegroundService.class).create().get();
            service.onStartCommand(intent, 0, 1);
            assertEquals("GarsaTra", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
    }

    @Test
    public void durationTextRoundsToWholeMinutesAndConditionNeedsAStartTime() {
        // Rounds to the nearest minute: 5400 seconds is 90 minutes, 3599 rounds up to 60, 89
        // rounds down to 1 and 29 down to 0; only 0 seconds gives null.
        int[] seconds = {5400, 3599, 89, 29, 0};
        String[] texts = {"1 saat 30 dk", "1 saat", "1 dakika", "0 dakika", null};
        for (int i = 0; i < seconds.length; i++) {
            StudyTimer.sessionDuration = seconds[i];
            assertEquals(texts[i], StudyTimer.formatDuration());
        }
        Map<String, Object> noStart = session("Anatomi", 60, 0, 0, 0);
        // Without a start time the update leaves the timer inactive and the condition null.
        noStart.remove("currentSessionStartTime");
        Dart.call("foregroundService", "update_stopwatch", noStart);
        assertFalse(StudyTimer.isActive());
        assertNull(Dart.call("foregroundService", "get_stopwatch_condition", null).value);
    }
}
