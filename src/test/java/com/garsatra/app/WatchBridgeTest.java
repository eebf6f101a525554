/*
 * Tests MainActivity's bridge between the Dart channel tus.watch and a watch, over the in-process
 * watch link that the Wearable classes provide. forwardToWatch sends to a node chosen by looking
 * up the garsatra_companion capability and following its changes. Messages from the watch on /sync
 * become Dart method calls, and /open_app restarts MainActivity. The watch link is static, so
 * tearDown disconnects both nodes and destroys the activity if the test has not already done so.
 */
package com.garsatra.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import io.flutter.plugin.common.MethodCall;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WatchBridgeTest {
    /**
     * near is nearby and far is not, so the tests can see which one the bridge prefers.
     */
    private final Node near = new Node("near", true);
    private final Node far = new Node("far", false);
    private ActivityController<MainActivity> controller;

    private MainActivity launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // The capability lookup runs on the activity's worker, then the UI thread takes the node.
        controller.get().executor.submit(() -> { }).get();
        // Idling runs the UI-thread step that keeps the chosen node.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void tearDown() {
        Wearable.disconnect(near);
        Wearable.disconnect(far);
        // One test destroys the activity itself, so destroy is called only when it has not
        // happened yet.
        if (!controller.get().destroyed) controller.destroy();
    }

    private static void forward(String json) {
        Dart.Reply reply = Dart.call("tus.watch", "forwardToWatch", json);
        shadowOf(getMainLooper()).idle();
        // forwardToWatch answers with a null success once the looper is idled, even when no node
        // is left to send to.
        assertTrue(reply.answered && reply.value == null && !reply.notImplemented);
    }

    private static void fromWatch(String path, String data) {
        Wearable.messageFrom(path, data.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void forwardGoesToTheNearbyNodeThenToWhatCapabilityChangesLeave() throws Exception {
        // far connects first, yet the first forward reaches near, so nearness wins over the order
        // of connection.
        Wearable.connect(far, "garsatra_companion");
        Wearable.connect(near, "garsatra_companion");
        launch();

        forward("{\"t\":1}");
        assertEquals(1, near.received.size());
        assertEquals("/forwardToWatch", near.received.get(0).getPath());
        assertEquals("{\"t\":1}", new String(near.received.get(0).getData(), StandardCharsets.UTF_8));
        assertTrue(far.received.isEmpty());

        // Dropping near changes the capability and leaves far as the target.
        Wearable.disconnect(near);
        forward("{\"t\":2}");
        assertEquals(1, far.received.size());

        // With no node left, the forward still succeeds but reaches nobody, so both counts stay at
        // one.
        Wearable.disconnect(far);
        forward("{\"t\":3}");
        assertEquals(1, near.received.size());
        assertEquals(1, far.received.size());
    }

    @Test
    public void watchMessagesReachDartAndOpenApp() throws Exception {
        MainActivity activity = launch();

        // Nested JSON is turned into maps, lists and nulls; the text that is not JSON is dropped
        // without a Dart call, which is why only one call is seen.
        fromWatch("/sync", "{\"method\":\"syncStats\",\"data\":{\"day\":{\"minutes\":42},\"tags\":[1,{\"a\":null}],\"note\":null}}");
        fromWatch("/sync", "not json");
        List<MethodCall> toDart = Dart.messenger().invokedOn("tus.watch");
        assertEquals(1, toDart.size());
        assertEquals("syncStats", toDart.get(0).method);
        Map<?, ?> data = (Map<?, ?>) toDart.get(0).arguments;
        // 42 arrives as an Integer, equal to the one in Map.of.
        assertEquals(Map.of("minutes", 42), data.get("day"));
        // Arrays and JSON null reach Dart as the lists and nulls that the standard codec encodes.
        assertEquals(Arrays.asList(1, Collections.singletonMap("a", null)), data.get("tags"));
        assertTrue(data.containsKey("note") && data.get("note") == null);

        fromWatch("/open_app", "");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The restart clears the old task and starts the activity in a new one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened.getFlags());
    }

    @Test
    public void afterDestroyTheWatchNoLongerReachesTheActivity() throws Exception {
        MainActivity activity = launch();
        // No node yet, since none was connected at launch.
        assertNull(activity.nodeId);
        controller.destroy();

        // After destroy, neither a node connecting nor a watch message reaches the activity or
        // Dart, which shows that its listeners are gone.
        Wearable.connect(near, "garsatra_companion");
        fromWatch("/sync", "{\"method\":\"late\"}");
        assertNull(activity.nodeId);
        assertTrue(Dart.messenger().invokedOn("tus.watch").isEmpty());
    }
}
