/*
 * Robolectric tests of what MainActivity sets up on launch: it cancels shown notifications,
 * registers its method and event channels, reports a recreated activity, and serves the focus-mode
 * channel that drives the window and Do Not Disturb. launch() builds a fully set-up activity each
 * time. focus() plays Dart's side of a call and idles the main looper, so replies posted there
 * arrive before the value is read.
 */
package com.garsatra.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityLaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private static Object focus(String method, Map<String, Object> arguments) {
        Dart.Reply reply = Dart.call("garsatra/focus_mode", method, arguments);
        shadowOf(getMainLooper()).idle();
        // notImplemented is mapped to a marker string so tests can compare it like any other reply
        // value.
        return reply.notImplemented ? "notImplemented" : reply.value;
    }

    @Test
    public void launchClearsNotificationsRegistersChannelsAndReportsARecreation() {
        // Cleared so the first launch counts as a fresh start and sends nothing on the lifecycle
        // channel.
        MainActivity.appLaunched = false;
        notifications.notify(5, new Notification.Builder(app, "c").setSmallIcon(1).build());

        launch();

        assertEquals(0, shadowOf(notifications).size());
        assertTrue(Dart.messenger().channels().containsAll(List.of("tus.watch", "garsatra/focus_mode",
                "garsatra/exit_info", "android_home_widget_event_channel", "android_home_widget_method_channel")));
        assertTrue(Dart.messenger().invokedOn("garsatra/app_lifecycle").isEmpty());

        // A second launch in the same process is reported to Dart as activityRecreated.
        launch();
        assertEquals("activityRecreated", Dart.messenger().invokedOn("garsatra/app_lifecycle").get(0).method);
    }

    @Test
    public void focusModeDrivesTheWindowAndDoNotDisturb() {
        MainActivity activity = launch();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        focus("keepScreenOn", Map.of("enabled", true));
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        focus("keepScreenOn", Map.of("enabled", false));
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);

        // The test expects the factor to scale the system brightness: 102 of 255 is 0.4, and
        // halving it gives 0.2. Factor 0.01 would give 0.004 but is raised to 0.05, and a negative
        // factor hands brightness back to the system.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        focus("setWindowBrightness", Map.of("factor", 0.5));
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 1e-4f);
        focus("setWindowBrightness", Map.of("factor", 0.01));
        assertEquals(0.05f, activity.getWindow().getAttributes().screenBrightness, 1e-4f);
        focus("setWindowBrightness", Map.of("factor", -1.0));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0f);

        int priority = NotificationManager.INTERRUPTION_FILTER_PRIORITY;
        // Without notification policy access the filter change is refused and reported as false;
        // after access is granted it succeeds and reads back.
        assertEquals(false, focus("setInterruptionFilter", Map.of("filter", priority)));
        assertEquals(false, focus("isDndAccessGranted", null));
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        assertEquals(true, focus("setInterruptionFilter", Map.of("filter", priority)));
        assertEquals(priority, focus("getInterruptionFilter", null));
        assertEquals(true, focus("isDndAccessGranted", null));

        assertEquals(true, focus("openDndAccessSettings", null));
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Methods this channel does not know answer notImplemented.
        assertEquals("notImplemented", focus("vibrate", null));
    }

    @Test
    public void tabletIsALargeDisplay() {
        launch();
        assertEquals(false, focus("isTabletDevice", null));
        // An extra-large screen qualifier makes a newly launched activity report a tablet.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-xlarge");
        launch();
        assertEquals(true, focus("isTabletDevice", null));
    }
}
