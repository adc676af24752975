/*
 * Hands out scheduled executors backed by one worker thread from the given thread factory; the
 * priority argument is also ignored.
 */
package com.google.android.gms.d.d;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

// Always builds a single-thread pool, whatever size is asked for
final class SingleThreadScheduledExecutorFactory implements ScheduledExecutorFactory {

    @Override
    public final ScheduledExecutorService newScheduledThreadPool(int minThreads, ThreadFactory threadFactory, int jobPriority) {
        // The unconfigurable wrapper hides the pool's setters, so callers cannot raise the thread
        // count later.
        return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, threadFactory));
    }
}
