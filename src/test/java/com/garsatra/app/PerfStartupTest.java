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
import app.perf.e_2;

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

    private static long warnings() {
        return ShadowLog.getLogsForTag("FirebasePerformance").stream().filter(l -> l.type == Log.WARN).count();
    }

    @Test
    public void startupRegistersTheTraceAndAColdStartCallbackThatGetsTheEngine() {
        List<Runnable> posted = new ArrayList<>();
        new PerfInitializer(new A4.f_2(app), new A4.o_2(), posted::add);
        assertEquals(1, posted.size());
        assertTrue(posted.get(0) instanceof AppStartTrace.c_2);

        // No engine built yet: the first activity start logs the warning.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, warnings());

        posted.clear();
        new PerfInitializer(new A4.f_2(app), null, posted::add);
        assertTrue(posted.isEmpty());
        A4.f_2 firebaseApp = new A4.f_2(app);
        h5.b_2 gdt = new h5.b_2();
        i5.h_2 installations = new i5.h_2();
        h5.b_2 legacy = new h5.b_2();
        RemoteConfigManager remoteConfig = new RemoteConfigManager();
        e_2 engine = PerfEngineFactory.create(() -> firebaseApp, () -> gdt, () -> installations, () -> legacy,
                () -> remoteConfig, r5.a_2::g, SessionManager::getInstance).get();
        assertSame(gdt, engine.gdtTransport);
        assertSame(legacy, engine.legacyTransport);
        assertSame(installations, engine.installations);
        assertSame(remoteConfig, engine.remoteConfigManager);
        assertSame(r5.a_2.g(), engine.gaugeManager);
        assertSame(SessionManager.getInstance(), engine.sessionManager);

        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, warnings());
        assertSame(engine, e_2.c());
    }

    @Test
    public void singleThreadExecutorRunsTasksInTurnOnFactoryThreads() throws Exception {
        List<Thread> made = Collections.synchronizedList(new ArrayList<>());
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
                assertEquals(1, running.incrementAndGet());
                assertTrue(made.contains(Thread.currentThread()));
                order.add(n);
                running.decrementAndGet();
            });
        }
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(List.of(0, 1, 2, 3), order);
        assertEquals(1, made.size());
    }
}
