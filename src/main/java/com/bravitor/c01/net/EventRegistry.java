package com.bravitor.c01.net;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EventRegistry {

    private static volatile ThreadPoolExecutor executor;

    private EventRegistry() {};

    /**
     * Double-checked lazy creation. The field is volatile so the unlocked first check sees the
     * assigned pool.
     */
    public static Executor getExecutor() {
        if (executor == null) {
            synchronized (EventRegistry.class) {
                if (executor == null) {
                    // Creates a thread pool that creates new threads as needed,
                    // but will reuse previously constructed threads when they are available,
                    executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
                    // The cached pool has no thread limit and hands tasks straight to threads, so
                    // tasks never queue. Core threads, one per CPU, stay alive; only extra threads
                    // end after 10 s idle.
                    executor.setCorePoolSize(Runtime.getRuntime().availableProcessors());
                    executor.setKeepAliveTime(10, TimeUnit.SECONDS); // Idle thread, max thread waiting time in the thread pool, that is, 10 seconds, automatically
                }
            }
        }
        return executor;
    }

    public static void execute(Runnable runbale) {
        getExecutor().execute(runbale);
    }

    public static void register(Runnable runnable) {
        execute(runnable);
    }
}
