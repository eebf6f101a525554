/*
 * Checks how the app starts performance monitoring and what its executor provider builds, under
 * Robolectric. The first test hands PerfInitializer a list as its executor, so posted tasks are
 * captured rather than run. It then starts activities to fire the cold-start callback and counts
 * FirebasePerformance warnings, building the engine in between through PerfEngineFactory from
 * suppliers of fixed objects. The second test gives a single-thread executor four tasks and checks
 * that they never overlap, keep their order and share one thread made by the factory.
 */
package com.garsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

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
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.session.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PerfStartupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts WARN entries under the performance logger's tag; ShadowLog keeps every entry of the
     * running test, so the counts checked below are running totals, not counts for one step.
     */
    private static long warnings() {
        return ShadowLog.getLogsForTag("FirebasePerformance").stream().filter(l -> l.type == Log.WARN).count();
    }

    @Test
    public void startupRegistersTheTraceAndAColdStartCallbackThatGetsTheEngine() {
        List<Runnable> posted = new ArrayList<>();
        // posted::add serves as the executor, so the background-start task is only recorded; with
        // a StartupTime exactly one such task is posted.
        new PerfInitializer(new FirebaseApp(app), new StartupTime(), posted::add);
        assertEquals(1, posted.size());
        assertTrue(posted.get(0) instanceof AppStartTrace.StartFromBackgroundRunnable);

        // No engine built yet: the first activity start logs the warning.
        Robolectric.buildActivity(Activity.class).setup();
        // The stub monitor runs its cold-start callbacks on this first activity start and then
        // drops them.
        assertEquals(1, warnings());

        posted.clear();
        // A null StartupTime posts no background-start task.
        new PerfInitializer(new FirebaseApp(app), null, posted::add);
        assertTrue(posted.isEmpty());
        FirebaseApp firebaseApp = new FirebaseApp(app);
        Provider gdt = new Provider();
        FirebaseInstallationsApi installations = new FirebaseInstallationsApi();
        Provider legacy = new Provider();
        RemoteConfigManager remoteConfig = new RemoteConfigManager();
        // Each supplier returns one fixed object, so the assertSame checks below prove the engine
        // keeps exactly what it was given rather than building its own.
        PerfEngine engine = PerfEngineFactory.create(() -> firebaseApp, () -> gdt, () -> installations, () -> legacy,
                () -> remoteConfig, ConfigResolver::getInstance, SessionManager::getInstance).get();
        assertSame(gdt, engine.gdtTransport);
        assertSame(legacy, engine.legacyTransport);
        assertSame(installations, engine.installations);
        assertSame(remoteConfig, engine.remoteConfigManager);
        assertSame(ConfigResolver.getInstance(), engine.configResolver);
        assertSame(SessionManager.getInstance(), engine.sessionManager);

        Robolectric.buildActivity(Activity.class).setup();
        // Still one: the engine exists by this start, so no new warning is logged.
        assertEquals(1, warnings());
        // The engine the factory built is the one PerfEngine.getInstance returns.
        assertSame(engine, PerfEngine.getInstance());
    }

    @Test
    public void singleThreadExecutorRunsTasksInTurnOnFactoryThreads() throws Exception {
        List<Thread> made = Collections.synchronizedList(new ArrayList<>());
        // Records each thread it makes, so a task can check that it runs on one of them and the
        // test can count how many were made.
        ThreadFactory factory = task -> {
            Thread thread = new Thread(task, "perf-worker");
            made.add(thread);
            return thread;
        };
        ExecutorService executor = ExecutorHolder.getProvider().createSingleThreadExecutor(factory, PowerMode.LOW_POWER);
        AtomicInteger running = new AtomicInteger();
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 4; i++) {
            int n = i;
            executor.execute(() -> {
                // running must be 1 on entry, so no two tasks overlap. A failed assertion here
                // throws on the worker, not on the test thread, and shows up at the end as a
                // missing entry in order.
                assertEquals(1, running.incrementAndGet());
                assertTrue(made.contains(Thread.currentThread()));
                order.add(n);
                running.decrementAndGet();
            });
        }
        executor.shutdown();
        // shutdown followed by awaitTermination waits for all four tasks, bounded at five seconds,
        // before order is read.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(List.of(0, 1, 2, 3), order);
        // One thread for four tasks: the executor reuses its thread instead of making one per
        // task.
        assertEquals(1, made.size());
    }
}
