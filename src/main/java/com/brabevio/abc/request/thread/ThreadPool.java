/*
 * Wraps one fixed pool of four threads, shared through a singleton.
 */
package com.brabevio.abc.request.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The threads that handle request results off the HTTP threads. */
public class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool();
    /**
     * Tasks beyond four wait in an unbounded queue; the pool is never shut down.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
