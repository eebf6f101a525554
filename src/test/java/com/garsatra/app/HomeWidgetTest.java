/*
 * Robolectric tests of the home-screen widget. A launcher update reaches HomeScreenWidgetProvider,
 * which ticks ForegroundService, whose widget thread reads the session JSON and last-activity time
 * from home_widget's preferences and renders the views. Each test first places a widget and starts
 * the service, then writes the preferences, drives both loopers and inspects the rendered view.
 * The last two tests call the formatting and JSON helpers directly.
 */
package com.garsatra.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.timer.DrawableIds;
import app.timer.LayoutIds;
import app.timer.ResIds;
import app.timer.ViewIds;
import app.widget.WidgetSessionData;
import app.widget.WidgetTextData;
import app.widget.WidgetUpdateThread;

import com.garsatra.app.widget.HomeScreenWidgetProvider;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private final SharedPreferences widgetData = es.antonborri.home_widget.HomeWidgetPlugin.Companion.getData(app);
    private int widgetId;

    @Before
    public void placeWidgetAndStartService() throws InterruptedException {
        widgetId = shadowOf(widgets).createWidget(HomeScreenWidgetProvider.class, LayoutIds.widgetLayout);
        Robolectric.buildService(ForegroundService.class).create();
        // Checking the looper's thread, not only non-null, waits for this service's widget handler
        // rather than one left in the static field by an earlier test; the loop polls every 10 ms.
        while (WidgetUpdateThread.handler == null
                || WidgetUpdateThread.handler.getLooper().getThread() != ForegroundService.timerThread) {
            Thread.sleep(10);
        }
    }

    /**
     * Builds the session JSON with a start time the given milliseconds ago, in local time. The
     * fixed durations are 90 min studied, 10 min of break and a 25 min session; status 1 is study
     * and 0 is break.
     */
    private static String session(int status, long startedMillisAgo) {
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - startedMillisAgo));
        return "{\"lectureName\":\"Anatomi\",\"lectureImage\":\"anatomyBook\",\"repetitionText\":\"2. tekrar\","
                + "\"currentSessionStartTime\":\"" + start + "\",\"studyDurationBeforeSession\":5400000,"
                + "\"breakDurationBeforeSession\":600000,\"sessionDuration\":1500000,\"status\":" + status
                + ",\"startFrom\":0,\"darkMode\":true}";
    }

    private void activeSeconds(long secondsAgo) {
        // Stores the last app activity as epoch seconds, that many seconds in the past.
        widgetData.edit().putInt("app_activity", (int) (System.currentTimeMillis() / 1000 - secondsAgo)).commit();
    }

    /** A widget update as the launcher sends it, then one second of the widget thread's loop. */
    private View update() {
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, HomeScreenWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        // Draining the main looper delivers the broadcast, so the provider's tick reaches the
        // widget thread.
        shadowOf(getMainLooper()).idle();
        return runWidgetThread(Duration.ofSeconds(1));
    }

    private View runWidgetThread(Duration time) {
        // Runs what the widget thread already has, advances the main looper's clock by the given
        // time, then runs whatever has become due on the widget thread.
        shadowOf(WidgetUpdateThread.handler.getLooper()).idle();
        shadowOf(getMainLooper()).idleFor(time);
        shadowOf(WidgetUpdateThread.handler.getLooper()).idle();
        return shadowOf(widgets).getViewFor(widgetId);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int image(View widget, int id) {
        // Compares images by the resource id their drawable was created from.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recentlyActiveSessionIsRenderedEverySecondAndPausedOnRefresh() {
        widgetData.edit().putString("activeData", session(1, 65_000)).commit();
        activeSeconds(10);

        View widget = update();

        assertEquals("Anatomi", text(widget, ViewIds.lectureName));
        assertEquals("2. tekrar", text(widget, ViewIds.repetitionText));
        // 90 min before the session plus 65 s of running study gives 91 min, shown as 1s31dk. The
        // clock shows the 65 to 69 s elapsed, and progress counts seconds of the 1500 s session.
        assertEquals("1s31dk", text(widget, ViewIds.studyDurationText));
        assertEquals("10dk", text(widget, ViewIds.breakDurationText));
        assertEquals("Oturum: ", text(widget, ViewIds.statusLabel));
        assertTrue(text(widget, ViewIds.clockText).matches("01:0\\d"));
        assertEquals("25dk", text(widget, ViewIds.sessionDurationText));
        assertEquals(DrawableIds.studyStatusIcon, image(widget, ViewIds.statusIcon));
        ProgressBar progress = widget.findViewById(ViewIds.progressBar);
        assertEquals(1500, progress.getMax());
        assertTrue(progress.getProgress() >= 65 && progress.getProgress() < 70);
        // A running, recently active session shows the pause icon.
        assertEquals(ResIds.pauseIcon, image(widget, ViewIds.playPauseButton));

        // A break shown by a paused refresh keeps the clock and progress where they were.
        String clock = text(widget, ViewIds.clockText);
        widgetData.edit().putString("activeData", session(0, 3_600_000)).commit();
        // true asks for a paused refresh. The break status adds the hour since its start to the 10
        // min break, giving 1s10dk, while the clock and progress stay as last drawn.
        ForegroundService.sendTimerMessage(true);
        widget = runWidgetThread(Duration.ZERO);
        assertEquals("Mola: ", text(widget, ViewIds.statusLabel));
        assertEquals("1s10dk", text(widget, ViewIds.breakDurationText));
        assertEquals(clock, text(widget, ViewIds.clockText));
        assertTrue(progress.getProgress() < 70);
        assertEquals(ResIds.playIcon, image(widget, ViewIds.playPauseButton));
    }

    @Test
    public void withoutRecentActivityTheWidgetIsIdleAndOpensTheApp() {
        widgetData.edit().putString("activeData", session(1, 65_000)).commit();
        // 41 s since the last activity counts as not recent, so the button opens the app instead
        // of pausing.
        activeSeconds(41);

        View widget = update();
        assertEquals(ResIds.openAppIcon, image(widget, ViewIds.playPauseButton));
        widget.findViewById(ViewIds.playPauseButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badActiveDataShowsThePlaceholder() {
        // JSON without the expected fields falls back to an empty name, the break label, the
        // Serbest duration text and a progress maximum of zero.
        widgetData.edit().putString("activeData", "{\"lectureName\":\"Anatomi\"}").commit();
        activeSeconds(40);

        View widget = update();
        assertEquals("", text(widget, ViewIds.lectureName));
        assertEquals("Mola: ", text(widget, ViewIds.statusLabel));
        assertEquals("Serbest", text(widget, ViewIds.sessionDurationText));
        assertEquals(0, ((ProgressBar) widget.findViewById(ViewIds.progressBar)).getMax());
    }

    @Test
    public void playPauseTapReachesDartAndTheMethodChannelAnswers() {
        // The activity registers the home_widget channels this test listens on.
        Robolectric.buildActivity(MainActivity.class).setup();
        List<Object> events = new ArrayList<>();
        Dart.messenger().listen("android_home_widget_event_channel", null, events::add);
        widgetData.edit().putString("activeData", session(0, 1000)).commit();
        activeSeconds(0);

        // A break status shows play and a study status shows pause, so the two taps send play and
        // then pause.
        update().findViewById(ViewIds.playPauseButton).performClick();
        shadowOf(getMainLooper()).idle();
        widgetData.edit().putString("activeData", session(1, 1000)).commit();
        update().findViewById(ViewIds.playPauseButton).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(List.of("play", "pause"), events);
        // The method channel answers each of these calls with its own method name.
        assertEquals("play", Dart.call("android_home_widget_method_channel", "play", null).value);
        assertEquals("pause", Dart.call("android_home_widget_method_channel", "pause", null).value);
    }

    @Test
    public void durationsAndClockAreFormattedShort() {
        WidgetUpdateThread thread = new WidgetUpdateThread(app);
        // Durations floor to whole minutes, with hours as s and minutes as dk. Minutes are left
        // out on a whole hour, and the clock shows hours only from one hour up.
        assertEquals("1s30dk", thread.formatDurationShort(5_400_000));
        assertEquals("1s", thread.formatDurationShort(3_600_000));
        assertEquals("59dk", thread.formatDurationShort(3_599_999));
        assertEquals("0dk", thread.formatDurationShort(59_999));
        assertEquals("01:02:05", thread.formatClock(3_725_000));
        assertEquals("59:59", thread.formatClock(3_599_999));
    }

    @Test
    public void widgetDataIsReadFromJsonWithFallbacks() {
        WidgetSessionData data = WidgetSessionData.fromJson(session(1, 0).replace(",\"darkMode\":true", ""));
        // The camel-case image name becomes snake case, the study duration comes from
        // studyDurationBeforeSession, and a missing darkMode reads false.
        assertEquals("anatomy_book", data.lectureImage);
        assertEquals(5_400_000, data.studyDuration);
        assertFalse(data.darkMode);
        assertEquals("Oturum", data.label);
        assertEquals("study", data.icon);
        // A lectureName of the wrong type yields the fallback: the break label and a session
        // length of zero.
        WidgetSessionData bad = WidgetSessionData.fromJson("{\"lectureName\":1}");
        assertEquals("Mola", bad.label);
        assertEquals(0, bad.sessionDuration);

        WidgetTextData text = WidgetTextData.fromJson("{\"text\":\"Hedef\",\"image\":\"book\",\"darkMode\":true}");
        assertEquals("Hedef", text.title);
        assertTrue(text.darkMode);
        // Without an image, the text data falls back to a default title and the sleep image.
        WidgetTextData fallback = WidgetTextData.fromJson("{\"text\":\"Hedef\"}");
        assertEquals("StudyMate", fallback.title);
        assertEquals("sleep", fallback.imageName);
    }
}
