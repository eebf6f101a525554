/*
 * Two runnable entry points under Robolectric. start() launches MainActivity through the
 * manifest's application and prints the application class, the activity and the engine's
 * registered channels. libraryExample() builds a performance engine through PerfEngineFactory,
 * then checks on an executor from ExecutorHolder that PerfEngine.getInstance() returns it.
 */
package com.garsatra.app;

import android.app.Application;
import android.content.Intent;

import app.concurrent.ExecutorHolder;
import app.concurrent.PowerMode;
import app.perf.PerfEngineFactory;
import app.perf.PerfInitializer;
import app.perf.PerfEngine;

import com.google.firebase.FirebaseApp;
import com.google.firebase.StartupTime;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): runs the app in its host, Robolectric. MyApplication comes from the
 * manifest; MainActivity is created, started and resumed; what they registered is printed.
 * libraryExample is the README's example of app.perf and app.concurrent, as written there.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();
        BinaryMessenger messenger = FlutterEngineCache.getInstance().get("garsatra_engine")
                .getDartExecutor().getBinaryMessenger();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName() + ", resumed");
        // A TreeSet prints the channel names sorted, so the output is stable.
        System.out.println("Channels on garsatra_engine: " + new TreeSet<>(messenger.channels()));
    }

    @Test
    public void libraryExample() {
        Application app = RuntimeEnvironment.getApplication();
        // The performance SDK's runtime does this part at start-up.
        new PerfInitializer(new FirebaseApp(app), new StartupTime(), Runnable::run);
        // Each supplier builds a fresh object. Any PerfEngine constructed becomes the instance
        // getInstance() returns, so the check below prints true unless another engine is built
        // after this one.
        PerfEngine engine = PerfEngineFactory.create(() -> new FirebaseApp(app), Provider::new,
                FirebaseInstallationsApi::new, Provider::new, RemoteConfigManager::new,
                ConfigResolver::getInstance, SessionManager::getInstance).get();
        ExecutorService executor = ExecutorHolder.getProvider()
                .createSingleThreadExecutor(Executors.defaultThreadFactory(), PowerMode.HIGH_SPEED);
        // Runs on the executor's own thread, showing that the engine published through the
        // volatile field is visible there.
        executor.execute(() -> System.out.println("engine ready: " + (PerfEngine.getInstance() == engine)));
        // shutdown() still lets the already submitted task run, and the test does not wait for it.
        executor.shutdown();
    }
}
