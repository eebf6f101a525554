package com.garsatra.app;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.widget.HomeWidgetPlugin;

/**
 * Hosts the Flutter UI on the engine cached by MyApplication and bridges it to the watch,
 * focus-mode settings and exit diagnostics.
 */
public class MainActivity extends FlutterActivity implements MessageClient.OnMessageReceivedListener {
  private static final String FLUTTER_ENGINE_ID = "garsatra_engine";
  public MethodChannel watchChannel;
  public String nodeId = null;
  // Single worker for the blocking capability lookup and the exit-info reads.
  public final ExecutorService executor = Executors.newSingleThreadExecutor();

  // Process-wide: set once any MainActivity has been created in this process.
  public static boolean appLaunched = false;
  // True when a MAIN launch without saved state creates this activity in a
  // process that already launched it. Set in onCreate, consumed in
  // configureFlutterEngine.
  public boolean activityRecreated = false;

  // Capability listener as a named field so it can be removed in onDestroy.
  public final CapabilityClient.OnCapabilityChangedListener capabilityListener =
    this::updateNodeId;
  // Only true once addListener was called; guards removeListener in onDestroy.
  public boolean capabilityRegistered = false;
  // Set in onDestroy — checked in the UI callback so a late delivery on a
  // destroyed activity is a no-op.
  public boolean destroyed = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // A MAIN launch without saved state in a process that already launched the
    // activity counts as recreated. The MAIN action is matched by its string value
    // so an absent action is simply skipped.
    boolean isMainAction =
      Intent.ACTION_MAIN.equals(getIntent().getAction());
    // Read appLaunched before setting it, so the first creation in a process is never counted as
    // recreated.
    activityRecreated = appLaunched && savedInstanceState == null && isMainAction;
    appLaunched = true;
    // The flag is set before super.onCreate because the engine is configured during it, and
    // configureFlutterEngine reads activityRecreated.
    super.onCreate(savedInstanceState);
    // Turn off the nav-bar contrast scrim on Q+.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) getWindow().setNavigationBarContrastEnforced(false);
    // Paired with removeListener in onDestroy.
    Wearable.getMessageClient(this).addListener(this);
    setupCapability();
  }

  public final void setupCapability() {
    // Blocking capability lookup on the worker thread; node handling and
    // listener registration happen on the UI thread.
    executor.execute(() -> {
    try {
      // Tasks.await blocks the calling thread, which is why this runs on the executor and not the
      // main thread.
      CapabilityInfo capabilityInfo = Tasks.await(
        Wearable.getCapabilityClient(this).getCapability(
          "garsatra_companion",
          CapabilityClient.FILTER_REACHABLE
        )
      );
      runOnUiThread(() -> {
        if (destroyed) return; // late delivery after onDestroy — drop
        updateNodeId(capabilityInfo);
        // Register only AFTER the capability is processed on the UI thread, so
        // no callback can fire while nodeId is still uninitialized.
        Wearable.getCapabilityClient(this).addListener(capabilityListener, "garsatra_companion");
        capabilityRegistered = true;
      });
    } catch (ExecutionException | InterruptedException e) {
      // On failure no capability listener is registered and nodeId stays null, so sendToWatch
      // sends nothing.
      Log.e("CapabilityError", "setupCapability error: " + e.getMessage());
    }
    });
  }

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);

    clearBadges();

    // Constructed for its effect on the engine; the instance is not kept.
    new HomeWidgetPlugin(flutterEngine);

    // Channel for the WearOS companion: Dart forwards messages to the watch,
    // inbound watch messages are delivered back as method calls.
    watchChannel = new MethodChannel(
      flutterEngine.getDartExecutor().getBinaryMessenger(),
      "tus.watch"
    );
    watchChannel.setMethodCallHandler((call, result) -> {
      if (call.method.equals("forwardToWatch")) {
        // Replies success whether or not a node is known and before the send completes, so Dart
        // never sees send failures.
        sendToWatch(call.arguments.toString());
        result.success(null);
      } else {
        result.notImplemented();
      }
    });

    // Focus-mode bridge — DND / brightness / keep-screen-on / tablet
    // detection.
    new MethodChannel(
      flutterEngine.getDartExecutor().getBinaryMessenger(),
      "garsatra/focus_mode"
    ).setMethodCallHandler(this::handleFocusModeCall);

    // App-exit diagnostics — reads ApplicationExitInfo (API 30+).
    new MethodChannel(
      flutterEngine.getDartExecutor().getBinaryMessenger(),
      "garsatra/exit_info"
    ).setMethodCallHandler(this::handleExitInfoCall);

    // Tell Dart once that the activity was created again in an already
    // running process.
    if (activityRecreated) {
      // Cleared so that a later engine configuration on this instance does not report again.
      activityRecreated = false;
      new MethodChannel(
        flutterEngine.getDartExecutor().getBinaryMessenger(),
        "garsatra/app_lifecycle"
      ).invokeMethod("activityRecreated", null);
    }
  }

  @Override
  public void onDestroy() {
    // Set first so that UI callbacks already queued by the executor see it and return.
    destroyed = true;
    Wearable.getMessageClient(this).removeListener(this);
    if (capabilityRegistered) {
      Wearable.getCapabilityClient(this).removeListener(
        capabilityListener,
        "garsatra_companion"
      );
      capabilityRegistered = false;
    }
    // Queued tasks may still finish after shutdown; their UI callbacks are dropped by the
    // destroyed check.
    executor.shutdown();
    super.onDestroy();
  }

  @Override
  public FlutterEngine provideFlutterEngine(Context context) {
    // The id must match the key MyApplication uses in FlutterEngineCache.put, or no cached engine
    // is found.
    return FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID);
  }

  // Clears all notifications and resets the launcher badge count.
  public final void clearBadges() {
    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancelAll();

    try {
      Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
      intent.putExtra("badge_count", 0);
      intent.putExtra("badge_count_package_name", getPackageName());
      intent.putExtra("badge_count_class_name", getClass().getName());
      sendBroadcast(intent);
    } catch (Exception e) {
      Log.e("clearBadges", "clearBadges error: " + e.getMessage());
    }
  }


  // Capability listener callback.
  public final void updateNodeId(CapabilityInfo capabilityInfo) {
    Set<Node> connectedNodes = capabilityInfo.getNodes();
    // Replaced on every capability change; becomes null when no reachable node is left.
    nodeId = pickNodeId(connectedNodes);
  }

  // Message event callback: parse the JSON message and forward it to Flutter.
  @Override
  public void onMessageReceived(MessageEvent messageEvent) {
    try {
      if ("/open_app".equals(messageEvent.getPath())) {
        // The path carries no JSON method/data, so it is handled before
        // parseJsonMessage: start MainActivity in a fresh task.
        Intent bringToFront = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the existing task, so this activity is destroyed and a
        // new one is created. That new intent has no MAIN action and so is not reported as
        // recreated.
        bringToFront.addFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(bringToFront);
        return;
      }
      Map<String, Object> jsonMessageMap =
        parseJsonMessage(new String(messageEvent.getData()));
      // A missing "method" key is sent as the method name "null"; a missing "data" key is sent as
      // null.
      watchChannel.invokeMethod(
        String.valueOf(jsonMessageMap.get("method")),
        jsonMessageMap.get("data")
      );
    } catch (Exception e) {
      Log.e("MessageEventError", "onMessageReceived error: " + e.getMessage());
    }
  }

  // Send message to the WearOS device with the known nodeId via MessageClient;
  // nothing is sent while no node is known.
  public final void sendToWatch(String jsonMsg) {
    if (nodeId != null) {
      Wearable.getMessageClient(this).sendMessage(
        nodeId,
        "/forwardToWatch",
        jsonMsg.getBytes()
      ).addOnFailureListener(e -> { // Attach a failure listener
        Log.e("MessageError", "sendMessageToWearOS error: " + e.getMessage());
      });
    }
  }

  // Prefer a nearby node; otherwise fall back to the first node, or null when
  // there is none.
  public final String pickNodeId(Set<Node> nodes) {
    // When no node is nearby, "first" is whatever the set's iterator yields first.
    for (Node node : nodes) {
      if (node.isNearby()) return node.getId();
    }
    Iterator<Node> iterator = nodes.iterator();
    if (iterator.hasNext()) {
      Node node = iterator.next();
      return node.getId();
    }
    return null;
  }

  // Parses a JSON message from WearOS into a Map.
  public final Map<String, Object> parseJsonMessage(String json) throws JSONException {
    JSONObject jsonObject = new JSONObject(json);
    return jsonToMap(jsonObject);
  }

  // Converts a JSONObject to a Map, recursing into nested objects and arrays.
  public final Map<String, Object> jsonToMap(JSONObject jsonObject) throws JSONException {
    Map<String, Object> map = new HashMap<>();
    Iterator<String> keys = jsonObject.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      Object value = jsonObject.get(key);
      map.put(key, jsonToValue(value));
    }
    return map;
  }

  // Converts a JSON value to what the standard codec encodes: nested objects become maps, arrays
  // lists and JSON null null.
  public final Object jsonToValue(Object value) throws JSONException {
    if (value instanceof JSONObject) {
      value = jsonToMap((JSONObject) value);
    } else if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        list.add(jsonToValue(array.get(i)));
      }
      value = list;
    } else if (value == JSONObject.NULL) {
      value = null;
    }
    return value;
  }

  // Read historical process-exit reasons (Android 11+): CRASH, CRASH_NATIVE
  // and ANR entries; the trace is read for ANR only.
  public final List<Map<String, Object>> getHistoricalExitInfos() {
    final List<Map<String, Object>> entries = new ArrayList<>();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      return entries;
    }
    ActivityManager am = (ActivityManager)
        getSystemService(Context.ACTIVITY_SERVICE);
    if (am == null) return entries;
    List<ApplicationExitInfo> exits =
        am.getHistoricalProcessExitReasons(getPackageName(), 0, 10);
    for (ApplicationExitInfo info : exits) {
      int reason = info.getReason();
      if (reason != ApplicationExitInfo.REASON_ANR
          && reason != ApplicationExitInfo.REASON_CRASH
          && reason != ApplicationExitInfo.REASON_CRASH_NATIVE) {
        continue;
      }
      String trace = null;
      if (reason == ApplicationExitInfo.REASON_ANR) {
        // CRASH and CRASH_NATIVE entries always get a null trace here; addCrashRecord may fill in
        // CRASH entries later.
        trace = readExitTrace(info);
      }
      Map<String, Object> entry = new HashMap<>();
      entry.put("timestamp", info.getTimestamp());
      entry.put("reason", reason);
      entry.put("description", info.getDescription());
      entry.put("importance", info.getImportance());
      entry.put("pss", info.getPss());
      entry.put("rss", info.getRss());
      entry.put("trace", trace);
      entries.add(entry);
    }
    return entries;
  }

  // Caps on bytes read from an exit trace and on characters kept of it.
  private static final int MAX_TRACE_READ_BYTES = 4 * 1024 * 1024;
  private static final int MAX_TRACE_STORE_CHARS = 64 * 1024;

  // Thread sections of the trace that are moved to the front when truncating.
  public static final String[] DART_VM_RINGS = {
    "main", "1.raster",
  };

  // Read + truncate up to MAX_TRACE_STORE_CHARS of a historical exit trace
  // (API 30+). Returns null on older platforms, without a trace or on error.
  public final String readExitTrace(ApplicationExitInfo info) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      return null;
    }
    InputStream traceStream = null;
    try {
      traceStream = info.getTraceInputStream();
      if (traceStream == null) return null;
      ByteArrayOutputStream fullTrace = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int totalRead = 0;
      int read;
      while (totalRead < MAX_TRACE_READ_BYTES
          && (read = traceStream.read(buf)) != -1) {
        // Stops exactly at the cap: with 100 bytes left and 8192 read, only 100 are kept and the
        // loop ends.
        int capped = Math.min(read, MAX_TRACE_READ_BYTES - totalRead);
        fullTrace.write(buf, 0, capped);
        totalRead += capped;
      }
      // A multi-byte character cut at the byte cap decodes as a replacement character.
      String trace = fullTrace.toString(StandardCharsets.UTF_8.name());
      return truncateTrace(trace, MAX_TRACE_STORE_CHARS);
    } catch (Exception e) {
      Log.e("ExitInfo", "trace read failed: " + e.getMessage());
      return null;
    } finally {
      if (traceStream != null) {
        // Close failures are ignored so they cannot replace the returned trace.
        try { traceStream.close(); } catch (Exception ignored) {}
      }
    }
  }

  // Truncate to maxChars, putting the selected thread sections first and
  // filling the rest with the remaining trace.
  public static String truncateTrace(String trace, int maxChars) {
    StringBuilder dart = new StringBuilder();
    // Each found section is cut out of native_, so later searches cannot match inside it and the
    // tail does not repeat it.
    String native_ = trace;
    for (String ring : DART_VM_RINGS) {
      int[] span = findSectionRange(native_, ring);
      if (span == null) continue;
      if (dart.length() > 0) dart.append("\n\n");
      dart.append(native_, span[0], span[1]);
      native_ = native_.substring(0, span[0]) + native_.substring(span[1]);
    }
    if (dart.length() == 0) {
      // Without any matching section, the result is a plain prefix of the trace.
      return trace.length() > maxChars ? trace.substring(0, maxChars) : trace;
    }
    StringBuilder result = new StringBuilder(Math.min(maxChars, trace.length()));
    // The selected sections alone may exceed maxChars and are then cut.
    result.append(dart.length() > maxChars ? dart.substring(0, maxChars) : dart);
    int remaining = maxChars - result.length();
    // Room is needed for the two-character separator plus at least one character. For example,
    // with maxChars 65536 and 60000 section characters, the tail gets up to 5534 characters after
    // "\n\n", so the total never exceeds maxChars.
    if (remaining > 2) {
      result.append("\n\n");
      String tail = native_.length() > remaining - 2
          ? native_.substring(0, remaining - 2) : native_;
      result.append(tail);
    }
    return result.toString();
  }

  // Start (inclusive, at the line with the quoted thread name) and end
  // (exclusive, at the next line starting with a quote) of the section for
  // `ringPrefix`, or null when absent.
  public static int[] findSectionRange(String trace, String ringPrefix) {
    // A section is either the first thing in the trace or preceded by a
    // newline — match at line-start only.
    String quoted = "\"" + ringPrefix + "\"";
    String ring;
    // indexOf("") returns 0, so a section at the very start is found at offset 0.
    if (trace.startsWith(quoted)) {
      ring = "";  // section opens at offset 0
    } else {
      ring = "\n" + quoted;
    }
    int start = trace.indexOf(ring);
    if (start < 0) return null;
    if (start > 0) start += 1; // drop the leading newline
    // Starts after the opening quote, so the section's own header is not taken as its end. The end
    // lands on the newline before the next section, and that newline stays in the remaining text.
    int end = trace.indexOf("\n\"", start + 1);
    if (end < 0) end = trace.length();
    return new int[] { start, end };
  }

  /**
   * Focus-mode channel handler; failures are logged and returned as a
   * "focus_mode_error" error.
   */
  public final void handleFocusModeCall(MethodCall call, MethodChannel.Result result) {
    NotificationManager nm = (NotificationManager)
      getSystemService(Context.NOTIFICATION_SERVICE);

    try {
      switch (call.method) {

        // ── Keep screen on ──────────────────────────────
        case "keepScreenOn": {
          final Boolean enabled = call.argument("enabled");
          // The window change is posted, and success is returned before it is applied.
          runOnUiThread(() -> {
            if (Boolean.TRUE.equals(enabled)) {
              getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
              getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
          });
          result.success(true);
          break;
        }

        // ── Window brightness. factor>=0 → scale the current system
        // brightness; otherwise drop the window override. ──────────
        case "setWindowBrightness": {
          final Double factor = call.argument("factor");
          runOnUiThread(() -> {
            try {
              WindowManager.LayoutParams lp = getWindow().getAttributes();
              // Reset first so every path that does not set a value drops the override.
              lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
              if (factor != null && factor >= 0.0D) {
                float maxB = getNormalizedBrightness();
                // With system brightness at 0.05 or lower no override is set. Otherwise the value
                // stays between 0.05 and the current system level. For example, with maxB 0.8,
                // factor 0.5 gives 0.4, factor 0.01 gives 0.05, and factor 2 gives 0.8.
                if (maxB > 0.05F) {
                  float value = factor.floatValue() * maxB;
                  if (value < 0.05F) value = 0.05F;
                  if (value > maxB) value = maxB;
                  lp.screenBrightness = value;
                }
              }
              getWindow().setAttributes(lp);
            } catch (Exception e) {
              Log.e("FocusMode", "brightness error: " + e.getMessage());
            }
          });
          result.success(true);
          break;
        }

        // ── DND interruption filter ───
        case "setInterruptionFilter": {
          final Integer filter = call.argument("filter");
          // Without policy access, or with a missing argument, this replies false, not an error.
          if (nm != null && filter != null && nm.isNotificationPolicyAccessGranted()) {
            nm.setInterruptionFilter(filter.intValue());
            result.success(true);
          } else {
            result.success(false);
          }
          break;
        }

        // ── Current interruption filter ──────────────────────
        case "getInterruptionFilter": {
          result.success(nm != null ? nm.getCurrentInterruptionFilter() : null);
          break;
        }

        // ── DND access check ──────────────────────────────
        case "isDndAccessGranted": {
          result.success(nm != null && nm.isNotificationPolicyAccessGranted());
          break;
        }

        // ── DND access settings ───────────────────────────
        case "openDndAccessSettings": {
          final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
          // Needed because the settings screen is started as its own task.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          result.success(true);
          break;
        }

        // ── Is tablet device ───────────────────────────
        // Physical diagonal >= 7 inches.
        case "isTabletDevice": {
          result.success(isTablet());
          break;
        }

        default:
          result.notImplemented();
      }
    } catch (Exception e) {
      Log.e("FocusMode", "focus mode call error: " + e.getMessage());
      result.error("focus_mode_error", e.getMessage(), null);
    }
  }

  // ── Focus-mode bridge helpers  ────────────

  /** Current system brightness normalized to 0.0–1.0 against the device's maximum setting. */
  public final float getNormalizedBrightness() {
    // Used as the fallback when the setting cannot be read.
    int current = 128;
    try {
      current = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    } catch (Settings.SettingNotFoundException e) {
    }
    int max = 255;
    // A lookup by name returns 0 when the framework has no such resource, and max then stays 255.
    int id = Resources.getSystem().getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
    if (id != 0) {
      try {
        int value = Resources.getSystem().getInteger(id);
        if (value > 0) max = value;
      } catch (Resources.NotFoundException e) {
      }
    }
    // Raising max keeps the ratio at most 1. For example, current 128 against max 255 gives about
    // 0.502.
    if (current > max) max = current;
    float brightness = current / (float) max;
    if (brightness < 0.0F) return 0.0F;
    if (brightness > 1.0F) return 1.0F;
    return brightness;
  }

  /**
   * Reads the real screen size in pixels and converts it to a physical
   * diagonal via xdpi/ydpi. Returns null when the values are implausible.
   */
  public final Boolean isTablet() {
    int w; int h;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      Rect bounds = getWindowManager().getMaximumWindowMetrics().getBounds();
      w = bounds.width(); h = bounds.height();
    } else {
      DisplayMetrics rm = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getRealMetrics(rm);
      w = rm.widthPixels; h = rm.heightPixels;
    }
    DisplayMetrics dm = getResources().getDisplayMetrics();
    // A null result reaches Dart as null, meaning "unknown".
    if (w <= 0 || h <= 0 || dm.xdpi < 50 || dm.ydpi < 50) return null;
    double widthInches = w / dm.xdpi;
    double heightInches = h / dm.ydpi;
    double diag = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
    // Example: 1080×2400 px at 400 dpi gives 2.7 × 6.0 in, a diagonal of about 6.58 in, so the
    // result is false.
    if (diag < 3.0 || diag > 40.0) return null;
    return diag >= 7.0;
  }

  /**
   * Exit-info channel handler; reads historical exit-reasons on the
   * worker, replying on the UI thread.
   */
  public final void handleExitInfoCall(MethodCall call, MethodChannel.Result result) {
    if ("debugSleepMainThread".equals(call.method)) {
      // Debuggable builds only: block the main thread to provoke an ANR.
      if ((getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
        result.success(false);
        return;
      }
      // The reply is sent before the sleep so Dart receives it; the main looper is then blocked
      // for 15 s.
      result.success(true);
      new Handler(Looper.getMainLooper()).post(() -> {
        try {
          Thread.sleep(15000L);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      });
      return;
    }
    if (!"getRecentExitInfos".equals(call.method)) {
      result.notImplemented();
      return;
    }
    // Worker-dispatch the historical-exit-info read; reply on UI.
    executor.execute(() -> {
      List<Map<String, Object>> infos;
      try {
        infos = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            ? getHistoricalExitInfos() : new ArrayList<>();
      } catch (Exception e) {
        Log.e("ExitInfo", "read failed: " + e.getMessage());
        infos = new ArrayList<>();
      }
      // Merged even below API 30, where the list is empty and a synthesized entry is added.
      addCrashRecord(infos);
      List<Map<String, Object>> finalInfos = infos;
      runOnUiThread(() -> {
        try {
          // Replies are posted to the UI thread because Flutter channel results must be sent on the main
          // thread.
          result.success(finalInfos);
        } catch (Exception e) {
          Log.e("ExitInfo", "result failed: " + e.getMessage());
        }
      });
    });
  }

  /**
   * Merges the crash recorded by CrashCapture into the list: its trace and
   * thread go onto the CRASH entry closest in time (within a minute),
   * otherwise a synthesized CRASH entry is added.
   */
  public final void addCrashRecord(final List<Map<String, Object>> infos) {
    final CrashCapture.PendingCrash pending = CrashCapture.readPendingCrash(this);
    // Without a recorded crash the list is returned unchanged.
    if (pending == null) return;
    // Find the CRASH entry whose timestamp is closest to the recorded crashTime.
    Map<String, Object> match = null;
    long bestDelta = Long.MAX_VALUE;
    for (Map<String, Object> e : infos) {
      Object r = e.get("reason");
      Object ts = e.get("timestamp");
      // Only REASON_CRASH entries can match; native crashes and ANRs are never merged.
      if (r instanceof Integer && (Integer) r == ApplicationExitInfo.REASON_CRASH
          && ts instanceof Long) {
        long delta = Math.abs((Long) ts - pending.crashTime);
        if (delta < bestDelta) {
          bestDelta = delta;
          match = e;
        }
      }
    }
    final long MATCH_WINDOW_MS = 60_000L;
    // Example: a crash recorded 1500 ms from an exit entry's timestamp is merged into that entry;
    // anything over 60000 ms is added separately.
    if (match != null && bestDelta <= MATCH_WINDOW_MS) {
      match.put("trace", pending.trace);
      match.put("thread", pending.thread);
      return;
    }
    // The synthesized entry has no importance, pss or rss keys.
    Map<String, Object> real = new HashMap<>();
    real.put("timestamp", pending.crashTime);
    real.put("reason", ApplicationExitInfo.REASON_CRASH);
    real.put("description", "crash");
    real.put("trace", pending.trace);
    real.put("thread", pending.thread);
    infos.add(real);
  }
}
