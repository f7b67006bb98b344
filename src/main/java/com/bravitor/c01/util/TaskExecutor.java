package com.bravitor.c01.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A small pool that runs submitted tasks in order of arrival.
 */
public class TaskExecutor {

    private final ThreadPoolExecutor executor;

    /**
     * keepAliveMillis: how long a thread above the core size waits idle before it ends.
     */
    public TaskExecutor(int coreThreads, int maxThreads, long keepAliveMillis) {
        executor = new ThreadPoolExecutor(coreThreads, maxThreads, keepAliveMillis, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public void submitTask(Runnable task) {
        executor.execute(task);
    }
}
