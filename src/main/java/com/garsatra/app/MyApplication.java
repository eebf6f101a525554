/*
 * Runs once per process, before any activity. It installs crash capture, trims oversized
 * preferences, then builds one Flutter engine and starts its default Dart entrypoint. It attaches
 * a timer event stream and a foreground-service method channel to StudyTimer, and registers the
 * clock channels. Only after all of these are wired is the engine put in the cache, where
 * MainActivity's provideFlutterEngine looks it up, so the activity never receives an engine that
 * is missing these channels.
 */
package com.garsatra.app;

import android.app.Application;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import app.timer.ClockChannel;
import app.timer.PrefsBloatCleaner;
import app.timer.StudyTimer;

public class MyApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();

    CrashCapture.install(this);

    PrefsBloatCleaner.cleanOversizedPrefs(this);

    FlutterEngine flutterEngine = new FlutterEngine(this);
    // Pre-warm the engine so Dart boots before the first activity; it is
    // cached below and picked up by MainActivity.
    flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
    // Each Dart subscription passes its arguments object and event sink to StudyTimer. A cancel
    // removes the listener by that same arguments object, so listen and cancel must carry matching
    // arguments.
    new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "chronometerEventChannel").setStreamHandler(new EventChannel.StreamHandler() {
        @Override
        public void onListen(Object object, EventChannel.EventSink eventSink) {
            StudyTimer.addListener(object, eventSink);
        }

        @Override
        public void onCancel(Object object) {
            StudyTimer.removeListener(object);
        }
    });

    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "foregroundService").setMethodCallHandler(new MethodChannel.MethodCallHandler() {
        @Override
        public void onMethodCall(MethodCall call, MethodChannel.Result result) {
            // The application context is set on every call before dispatch, so StudyTimer has a
            // context whichever method reaches it first.
            StudyTimer.setAppContext(MyApplication.this);
            switch (call.method) {
                case "start": {
                    // call.argument returns null for a missing key, and these values go to
                    // StudyTimer unchecked.
                    String lectureName = call.argument("lectureName");
                    Integer sessionDuration = call.argument("sessionDuration");
                    Integer studyBeforeSession = call.argument("studyDurationBeforeSession");
                    String sessionStart = call.argument("currentSessionStartTime");
                    Integer status = call.argument("status");
                    String buttonText = call.argument("buttonText");

                    StudyTimer.startSession(lectureName, sessionDuration, studyBeforeSession,
                            sessionStart, status, buttonText);
                    result.success(true);
                    break;
                }
                case "stop_service": {
                    StudyTimer.stopSession();
                    result.success(true);
                    break;
                }
                // Takes the same six arguments as "start" under the same keys, but calls
                // updateSession instead of startSession.
                case "update_stopwatch": {
                    String lectureName = call.argument("lectureName");
                    Integer sessionDuration = call.argument("sessionDuration");
                    Integer studyBeforeSession = call.argument("studyDurationBeforeSession");
                    String sessionStart = call.argument("currentSessionStartTime");
                    Integer status = call.argument("status");
                    String buttonText = call.argument("buttonText");

                    StudyTimer.updateSession(lectureName, sessionDuration, studyBeforeSession,
                            sessionStart, status, buttonText);
                    result.success(true);
                    break;
                }
                case "get_stopwatch_condition": {
                    result.success(StudyTimer.getSnapshot());
                    break;
                }
                case "is_service_running": {
                    result.success(StudyTimer.isActive());
                    break;
                }
                default:
                    result.notImplemented();
                    break;
            }
        }
    });

    ClockChannel.registerChannels(
        getApplicationContext(),
        flutterEngine.getDartExecutor().getBinaryMessenger()
    );

    // The key must equal MainActivity's FLUTTER_ENGINE_ID, or its provideFlutterEngine lookup
    // finds nothing.
    FlutterEngineCache.getInstance().put("garsatra_engine", flutterEngine);
  }
}
