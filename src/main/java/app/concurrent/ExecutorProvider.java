/*
 * Declares the one factory method through which the app gets a single-thread executor for a power
 * mode.
 */
package app.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Makes the executors the app runs its background work on; ExecutorHolder holds the one in use.
 */
public interface ExecutorProvider {
    ExecutorService createSingleThreadExecutor(ThreadFactory threadFactory, PowerMode powerMode);
}
