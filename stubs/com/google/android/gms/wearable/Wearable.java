// Stand-in for the Wear OS Wearable API. The watch is a device these machines lack, so the clients
// work over one in-process watch link: connect and disconnect play the watch's nodes coming and
// going (telling the capability listeners), and messageFrom plays a message sent by the watch.
package com.google.android.gms.wearable;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Wearable {
    static final Map<String, Node> connected = new LinkedHashMap<>();
    static final Map<String, Set<String>> capabilities = new HashMap<>();
    static final List<MessageClient.OnMessageReceivedListener> messageListeners = new ArrayList<>();
    static final List<Registration> capabilityListeners = new ArrayList<>();

    /**
     * The context is ignored; every client works on this class's shared static state.
     */
    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }

    /** The watch side: a node that offers these capabilities connects. */
    public static void connect(Node node, String... offered) {
        connected.put(node.getId(), node);
        capabilities.put(node.getId(), Set.of(offered));
        for (String capability : offered) changed(capability);
    }

    /** The watch side: a node leaves. */
    public static void disconnect(Node node) {
        connected.remove(node.getId());
        Set<String> offered = capabilities.remove(node.getId());
        if (offered != null) for (String capability : offered) changed(capability);
    }

    /** The watch side: a node sends a message to the phone. */
    public static void messageFrom(String path, byte[] data) {
        MessageEvent event = new MessageEvent(path, data);
        // Listeners run at once on the calling thread, whereas the Wear OS clients deliver on the
        // main thread.
        for (MessageClient.OnMessageReceivedListener l : new ArrayList<>(messageListeners)) l.onMessageReceived(event);
    }

    static CapabilityInfo capabilityInfo(String capability) {
        Set<Node> nodes = new LinkedHashSet<>();
        for (Node node : connected.values()) {
            if (capabilities.get(node.getId()).contains(capability)) nodes.add(node);
        }
        return new CapabilityInfo(nodes);
    }

    private static void changed(String capability) {
        CapabilityInfo info = capabilityInfo(capability);
        for (Registration r : new ArrayList<>(capabilityListeners)) {
            if (r.capability.equals(capability)) r.listener.onCapabilityChanged(info);
        }
    }

    static final class Registration {
        final CapabilityClient.OnCapabilityChangedListener listener;
        final String capability;

        Registration(CapabilityClient.OnCapabilityChangedListener listener, String capability) {
            this.listener = listener;
            this.capability = capability;
        }
    }
}
