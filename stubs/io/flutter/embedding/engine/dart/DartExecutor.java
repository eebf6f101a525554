// Stand-in for Flutter's DartExecutor: it runs no Dart; it holds the messenger of the engine's
// platform channels.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger messenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    /**
     * Empty here, while Flutter's runs the entrypoint's Dart code.
     */
    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
    }

    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
