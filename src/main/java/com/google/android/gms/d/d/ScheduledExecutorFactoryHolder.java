package com.google.android.gms.d.d;

// Holds the scheduler factory in use, which starts out as SingleThreadScheduledExecutorFactory
public final class ScheduledExecutorFactoryHolder {
    private static final ScheduledExecutorFactory DEFAULT_FACTORY = new SingleThreadScheduledExecutorFactory();
    /**
     * volatile makes getFactory() see the latest write from any thread.
     */
    private static volatile ScheduledExecutorFactory factory = DEFAULT_FACTORY;

    /**
     * Never null while the field keeps its initial default, and every caller shares one factory
     * instance.
     */
    public static ScheduledExecutorFactory getFactory() {
        return factory;
    }
}
