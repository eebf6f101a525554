/*
 * Robolectric tests of what happens at application start, before any activity exists: the cached
 * engine's channels, the trimming of oversized Flutter preferences, and the clock channel's
 * snapshot and broadcast stream.
 */
package com.garsatra.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;

import app.timer.PrefsBloatCleaner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startCachesTheEngineWithItsChannels() {
        assertTrue(app instanceof MyApplication);
        // Only these four channels exist until an activity is created.
        assertEquals(Set.of("chronometerEventChannel", "foregroundService", "garsatra/clock", "garsatra/clock_events"),
                Set.copyOf(Dart.messenger().channels()));
    }

    @Test
    public void oversizedFlutterPrefsLoseTheListedKeysOnly() {
        SharedPreferences prefs = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        // Two values of 1100 × 1024 characters each make the file large enough for the cleaner to
        // act; the token key is not on its list and must survive.
        String big = "x".repeat(1100 * 1024);
        prefs.edit().putString("flutter.osym_question_tags_cache", big)
                .putString("flutter.participants_of_exam-7", big)
                .putInt("flutter.tus_exam_point_ranking_pairs_3", 4)
                .putString("flutter.token", "kept").commit();

        PrefsBloatCleaner.cleanOversizedPrefs(app);

        Map<String, ?> left = prefs.getAll();
        // The three listed keys go, including the int one, and a report key is added.
        // removed_chars equals the two strings' lengths, so the int adds nothing to the count.
        assertEquals(Set.of("flutter.token", "flutter.native_prefs_cleanup_report"), left.keySet());
        assertTrue(((String) left.get("flutter.native_prefs_cleanup_report"))
                .endsWith(" removed_keys=3 removed_chars=" + 2 * big.length()));
    }

    @Test
    public void smallFlutterPrefsAreLeftAlone() {
        SharedPreferences prefs = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        prefs.edit().putString("flutter.osym_question_tags_cache", "small").commit();

        PrefsBloatCleaner.cleanOversizedPrefs(app);

        // Below the size limit even a listed key stays, and no report is written.
        assertEquals(Set.of("flutter.osym_question_tags_cache"), prefs.getAll().keySet());
    }

    @Test
    public void clockAnswersSnapshotsAndStreamsClockChangesWhileListened() {
        Map<?, ?> snapshot = (Map<?, ?>) Dart.call("garsatra/clock", "snapshot", null).value;
        // Robolectric's clock does not advance here, so mono can be compared exactly; boot stays
        // null until the boot_count global setting exists.
        assertEquals(SystemClock.elapsedRealtime(), snapshot.get("mono"));
        assertNull(snapshot.get("boot"));
        Settings.Global.putInt(app.getContentResolver(), "boot_count", 7);
        assertEquals(7, ((Map<?, ?>) Dart.call("garsatra/clock", "snapshot", null).value).get("boot"));

        List<Object> events = new ArrayList<>();
        // Events arrive as the broadcast action strings, in the order sent, once the main looper
        // runs the receiver.
        Dart.messenger().listen("garsatra/clock_events", null, events::add);
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_DATE_CHANGED), events);

        // After cancel the receiver stops forwarding, so the time-changed broadcast adds no event.
        Dart.messenger().cancel("garsatra/clock_events", null);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(getMainLooper()).idle();
        assertEquals(2, events.size());

        assertTrue(Dart.call("garsatra/clock", "uptime", null).notImplemented);
    }
}
