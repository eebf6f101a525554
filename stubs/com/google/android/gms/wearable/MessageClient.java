// Stand-in for the Wear OS message client over the in-process watch link in Wearable.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {
    public void addListener(OnMessageReceivedListener listener) {
        Wearable.messageListeners.add(listener);
    }

    public void removeListener(OnMessageReceivedListener listener) {
        Wearable.messageListeners.remove(listener);
    }

    /** Delivers to a connected node; the task fails for a node that is not connected. */
    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        Node node = Wearable.connected.get(nodeId);
        if (node == null) {
            return Tasks.forException(new IllegalStateException("node not connected: " + nodeId));
        }
        node.received.add(new MessageEvent(path, data));
        // The task's integer is the node's message count, not a request id as in the Wear OS API.
        return Tasks.forResult(node.received.size());
    }

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
