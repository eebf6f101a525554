/*
 * Keeps one process-wide, replaceable ExecutorProvider. Its default builds fixed-size pools whose
 * extra tasks queue without limit and whose idle threads, core ones included, end after sixty
 * seconds.
 */
package app.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorHolder {
    public static final ExecutorProvider defaultProvider = new SingleThreadProvider();
    /**
     * Volatile, so a provider swapped in on one thread is seen by later getProvider calls on other
     * threads; it starts as defaultProvider.
     */
    public static volatile ExecutorProvider provider = defaultProvider;

    public static ExecutorProvider getProvider() {
        return provider;
    }

    public static class SingleThreadProvider implements ExecutorProvider {
        @Override
        public ExecutorService createSingleThreadExecutor(ThreadFactory threadFactory, PowerMode powerMode) {
            return createPool(1, threadFactory, powerMode);
        }

        public ExecutorService createPool(int threads, ThreadFactory threadFactory, PowerMode powerMode) {
            // Core and max are both the thread count and the queue is unbounded, so extra tasks wait
            // instead of adding threads.
            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), threadFactory);
            // Without this, core threads would never time out. With it, an idle pool drops to zero
            // threads after 60 seconds and starts a new one on the next task.
            threadPoolExecutor.allowCoreThreadTimeOut(true);
            // The wrapper hides the ThreadPoolExecutor, so callers cannot cast back to it to
            // resize the pool or change the timeout.
            return Executors.unconfigurableExecutorService(threadPoolExecutor);
        }
    }
}
