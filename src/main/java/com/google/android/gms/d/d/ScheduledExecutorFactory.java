package com.google.android.gms.d.d;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

// Builds the scheduled pool for a job: a minimum thread count, the threads' factory and the job's priority
public interface ScheduledExecutorFactory {
    /**
     * Implementations may ignore minThreads and jobPriority, as the single-thread factory does.
     */
    ScheduledExecutorService newScheduledThreadPool(int minThreads, ThreadFactory threadFactory, int jobPriority);
}
