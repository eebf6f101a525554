// Stand-in for a Wear OS node (the watch is a device these machines lack): a node of the in-process
// watch link in Wearable, which keeps the messages that reach it.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.List;

public class Node {
    private final String id;
    private final boolean nearby;
    public final List<MessageEvent> received = new ArrayList<>();

    public Node(String id, boolean nearby) {
        this.id = id;
        this.nearby = nearby;
    }

    public String getId() {
        return id;
    }

    public boolean isNearby() {
        return nearby;
    }
}
