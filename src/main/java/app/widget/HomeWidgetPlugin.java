/*
 * Connects a Flutter engine to native code through two platform channels. The event channel stores
 * each listener's sink in a static map keyed by the listen arguments, and broadcast() pushes a
 * string to every stored sink. The method channel answers "play" and "pause" by echoing the method
 * name back. Because the sink map is static, every instance and every engine writes into the same
 * map.
 */
package app.widget;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class HomeWidgetPlugin {
    /**
     * Keyed by the argument object from onListen, so a second listen with equal arguments replaces
     * the earlier sink. HashMap also accepts null as a key, so listens with no arguments share one
     * entry.
     */
    public static final Map<Object, EventChannel.EventSink> sinks = new HashMap<>();
    public FlutterEngine engine;

    public HomeWidgetPlugin(FlutterEngine engine) {
        this.engine = engine;

        /*
        When the EventChannel has been connected this method registers the EventSink, so we can
        send updates back to Flutter
         */
        EventChannel eventChannel =
                new EventChannel(
                        this.engine.getDartExecutor().getBinaryMessenger(),
                        "android_home_widget_event_channel");
        eventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object args, EventChannel.EventSink events) {
                        // HomeWidgetPlugin.this is needed here because a bare this inside the
                        // anonymous handler refers to the handler itself.
                        addSink(HomeWidgetPlugin.this, args, events);
                    }

                    @Override
                    public void onCancel(Object args) {
                        // Cancelling removes the entry by the same key used on listen, so the
                        // arguments must compare equal for the removal to happen.
                        removeSink(HomeWidgetPlugin.this, args);
                    }
                });

        // Answers the "play" and "pause" calls from Dart
        MethodChannel methodChannel =
                new MethodChannel(
                        this.engine.getDartExecutor().getBinaryMessenger(),
                        "android_home_widget_method_channel");
        methodChannel.setMethodCallHandler(
                (call, result) -> {
                    switch (call.method) {
                        case "play":
                            // The reply is just the method name; no native work is done for either
                            // call.
                            result.success("play");
                            break;
                        case "pause":
                            result.success("pause");
                            break;
                        default:
                            // Any other method name is reported as not implemented, which the Dart
                            // side receives as a MissingPluginException.
                            result.notImplemented();
                            break;
                    }
                });
    }

    /**
     * Static helpers forward to the instance methods, which in turn write to the shared static
     * map.
     */
    public static void addSink(HomeWidgetPlugin plugin, Object args, EventChannel.EventSink sink) {
        plugin.registerSink(args, sink);
    }

    public static void removeSink(HomeWidgetPlugin plugin, Object args) {
        plugin.unregisterSink(args);
    }

    public final void registerSink(Object args, EventChannel.EventSink sink) {
        sinks.put(args, sink);
    }

    public final void unregisterSink(Object args) {
        sinks.remove(args);
    }

    /**
     * Sends the same string to every registered sink; with no sinks registered, nothing is sent.
     */
    public static void broadcast(String type) {
        for (EventChannel.EventSink sink : sinks.values()) {
            sink.success(type);
        }
    }
}
