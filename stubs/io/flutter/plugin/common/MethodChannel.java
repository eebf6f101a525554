// Stand-in for Flutter's MethodChannel over the BinaryMessenger stand-in.
package io.flutter.plugin.common;

import java.util.ArrayList;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.methodHandlers.put(name, handler);
    }

    /** Sends a call to Dart: the messenger keeps it for Dart's side to read. */
    public void invokeMethod(String method, Object arguments) {
        // No Dart handler runs and no reply comes, while Flutter delivers the call and offers a
        // Result overload.
        messenger.invoked.computeIfAbsent(name, k -> new ArrayList<>()).add(new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
