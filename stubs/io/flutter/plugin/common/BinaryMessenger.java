// Stand-in for Flutter's BinaryMessenger, the link between native code and Dart. There is no Dart
// here: it keeps each channel's handler by name and what native code invoked on Dart, so that a
// test, the start command or the README example can play Dart's part.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    final Map<String, List<MethodCall>> invoked = new HashMap<>();

    /** Dart's side: calls a method on a channel; an unknown channel is not implemented. */
    public void call(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** Dart's side: starts listening on an event channel. */
    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        // Unlike Flutter, a second listen does not cancel the first, and an unknown channel throws
        // NullPointerException.
        streamHandlers.get(channel).onListen(arguments, events);
    }

    /** Dart's side: cancels a listen on an event channel. */
    public void cancel(String channel, Object arguments) {
        // This always reaches onCancel, while Flutter replies with an error when no listen is
        // active.
        streamHandlers.get(channel).onCancel(arguments);
    }

    /** Dart's side: the method calls that native code invoked on a channel, oldest first. */
    public List<MethodCall> invokedOn(String channel) {
        return invoked.getOrDefault(channel, new ArrayList<>());
    }

    /** The channels that have a method or stream handler. */
    public List<String> channels() {
        List<String> names = new ArrayList<>(methodHandlers.keySet());
        names.addAll(streamHandlers.keySet());
        return names;
    }
}
