/*
 * Robolectric tests of exit diagnostics. CrashCapture records an uncaught exception, and
 * MainActivity's exit-info channel merges that record into the system's recent exits on its
 * executor and answers through the main looper. Static helpers put the main and raster thread
 * sections of an ANR trace first, within a length cap. The boot receiver must finish its pending
 * result even when rescheduling fails.
 */
package com.garsatra.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.BroadcastReceiver;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExitDiagnosticsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Throwing on a new thread and then joining it runs the default uncaught-exception handler
     * before this method returns.
     */
    private static void crashOn(String threadName) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, threadName);
        thread.start();
        thread.join();
    }

    /**
     * Adds one exit to the shadow ActivityManager; its description is "r" plus the reason, and a
     * trace is attached only when one is given.
     */
    private void addExit(int reason, long timestamp, String trace) {
        ApplicationExitInfoBuilder exit = ApplicationExitInfoBuilder.newBuilder()
                .setReason(reason).setTimestamp(timestamp).setDescription("r" + reason);
        if (trace != null) exit.setTraceInputStream(new ByteArrayInputStream(trace.getBytes(StandardCharsets.UTF_8)));
        shadowOf(app.getSystemService(ActivityManager.class)).addApplicationExitInfo(exit.build());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> recentExitInfos(MainActivity activity) throws Exception {
        Dart.Reply reply = Dart.call("garsatra/exit_info", "getRecentExitInfos", null);
        // Waiting on an empty task lets the work queued earlier on the activity's executor go
        // first. The reply is still unanswered because it is delivered through the main looper,
        // which idle() then drains.
        activity.executor.submit(() -> { }).get();
        assertFalse(reply.answered);
        shadowOf(getMainLooper()).idle();
        return (List<Map<String, Object>>) reply.value;
    }

    @Test
    public void crashAfterStartIsRecordedHandedOnAndMergedIntoTheExitInfosOnce() throws Exception {
        List<Throwable> earlier = new ArrayList<>();
        // Installed before onCreate so CrashCapture wraps it as the previous handler; the list
        // proves the exception is handed on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> earlier.add(e));
        app.onCreate();
        crashOn("sync-worker");
        assertEquals("boom", earlier.get(0).getMessage());

        long now = System.currentTimeMillis();
        // Three exits are added: a crash 1.5 s ago, a low-memory exit now and an ANR with a trace.
        // Only the crash and the ANR come back.
        addExit(ApplicationExitInfo.REASON_CRASH, now - 1500, null);
        addExit(ApplicationExitInfo.REASON_LOW_MEMORY, now, null);
        addExit(ApplicationExitInfo.REASON_ANR, now - 5000,
                "\"Signal Catcher\" daemon\n  at a\n\"main\" prio=5\n  at b\n\"1.raster\" prio=5\n  at c\n");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        List<Map<String, Object>> exits = recentExitInfos(activity);
        assertEquals(2, exits.size());
        Map<String, Object> crash = exits.get(0).get("reason").equals(ApplicationExitInfo.REASON_CRASH) ? exits.get(0) : exits.get(1);
        Map<String, Object> anr = crash == exits.get(0) ? exits.get(1) : exits.get(0);
        assertEquals("sync-worker", crash.get("thread"));
        assertTrue(((String) crash.get("trace")).contains("IllegalStateException: boom"));
        // The ANR trace is rebuilt with the main section first, the raster section second and the
        // rest last, each followed by a blank line.
        assertEquals("\"main\" prio=5\n  at b\n\n\"1.raster\" prio=5\n  at c\n\n\n\"Signal Catcher\" daemon\n  at a\n\n", anr.get("trace"));

        // The recorded crash was consumed by the first query, so no exit carries a thread now.
        for (Map<String, Object> exit : recentExitInfos(activity)) assertNull(exit.get("thread"));

        Dart.Reply sleep = Dart.call("garsatra/exit_info", "debugSleepMainThread", null);
        assertEquals(false, sleep.value);
        assertTrue(Dart.call("garsatra/exit_info", "dump", null).notImplemented);
    }

    @Test
    public void recordedCrashIsMergedOnlyIntoAJavaCrashWithinAMinute() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        crashOn("late");
        long now = System.currentTimeMillis();
        List<Map<String, Object>> infos = new ArrayList<>();
        // A Java crash 61 s old lies outside the one-minute window, and a native crash now is not
        // a Java crash, so neither takes the record.
        for (Object[] exit : new Object[][] {{ApplicationExitInfo.REASON_CRASH, now - 61_000L},
                {ApplicationExitInfo.REASON_CRASH_NATIVE, now}}) {
            Map<String, Object> info = new HashMap<>();
            info.put("reason", exit[0]);
            info.put("timestamp", exit[1]);
            infos.add(info);
        }

        activity.addCrashRecord(infos);

        // Left unmatched, the record is appended as its own entry with the description crash.
        assertEquals(3, infos.size());
        assertNull(infos.get(0).get("thread"));
        assertNull(infos.get(1).get("thread"));
        assertEquals("late", infos.get(2).get("thread"));
        assertEquals("crash", infos.get(2).get("description"));
    }

    @Test
    public void traceSectionsAreFoundAtLineStartsAndPutFirstWithinTheCap() {
        String trace = "\"main\" prio=5\n  at a\n\"x-main\" daemon\n\"1.raster\"\n  at b";
        // A section is a quoted thread name at a line start. main spans 0 to 20 and ends at the
        // newline before the next quote, without matching x-main; "x" matches nothing.
        assertArrayEquals(new int[] {0, 20}, MainActivity.findSectionRange(trace, "main"));
        // The last section runs to the end of the text.
        assertArrayEquals(new int[] {37, trace.length()}, MainActivity.findSectionRange(trace, "1.raster"));
        assertNull(MainActivity.findSectionRange(trace, "x"));

        String other = "\"io\" daemon\n  at z\n\"main\" prio=5\n  at a";
        // With room, the main section moves to the front, followed by a blank line and the
        // remainder. Smaller caps cut the result, dropping the separator at 22, and text without
        // sections is simply cut to the cap.
        assertEquals("\"main\" prio=5\n  at a\n\n\"io\" daemon\n  at z\n", MainActivity.truncateTrace(other, 100));
        assertEquals("\"main\" prio=5\n  at a\n\n\"io\"", MainActivity.truncateTrace(other, 26));
        assertEquals("\"main\" prio=5\n  at a", MainActivity.truncateTrace(other, 22));
        assertEquals("\"main\" pri", MainActivity.truncateTrace(other, 10));
        assertEquals("no sections", MainActivity.truncateTrace("no sections here", 11));
    }

    @Test
    public void bootHandsTheRescheduleToThePluginAndAlwaysFinishes() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        shadowOf(getMainLooper()).idle();
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(boot).get(0);
        BroadcastReceiver.PendingResult result = shadowOf(receiver).getOriginalPendingResult();
        // The pending result's future completes only when the receiver finishes it.
        assertSame(result, shadowOf(result).getFuture().get(5, TimeUnit.SECONDS));
        assertTrue(ShadowLog.getLogsForTag("ScheduledNotifBoot").get(0).msg.endsWith(Intent.ACTION_BOOT_COMPLETED));

        // A fresh pending result and a null intent force the reschedule to fail; the result must
        // still be finished.
        BroadcastReceiver.PendingResult second = new BroadcastReceiver.PendingResult(
                0, null, null, BroadcastReceiver.PendingResult.TYPE_UNREGISTERED, false, false, null, 0, 0);
        receiver.setPendingResult(second);
        receiver.onReceive(app, null);
        assertSame(second, shadowOf(second).getFuture().get(5, TimeUnit.SECONDS));
        assertTrue(ShadowLog.getLogsForTag("BootReschedule").get(0).msg.startsWith("reschedule failed"));
    }
}
