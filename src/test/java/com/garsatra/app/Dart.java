/*
 * Acts as the Dart side of the cached engine's messenger in tests: call() sends a method call and
 * returns a Reply that records whichever of the three outcomes the handler chose.
 */
package com.garsatra.app;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Plays Dart's part on the channels of the engine that MyApplication caches. */
final class Dart {
    static BinaryMessenger messenger() {
        return FlutterEngineCache.getInstance().get("garsatra_engine").getDartExecutor().getBinaryMessenger();
    }

    static Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger().call(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    static final class Reply implements MethodChannel.Result {
        /**
         * Stays false while a handler has not yet replied, so tests can tell a deferred answer
         * from a synchronous one.
         */
        boolean answered;
        boolean notImplemented;
        Object value;
        String errorCode;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }
    }
}
