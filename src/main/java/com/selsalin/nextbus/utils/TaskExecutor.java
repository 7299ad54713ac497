/*
 * A process-wide singleton wrapping one single-thread executor, so tasks handed in from anywhere
 * run off the calling thread, in submission order, one at a time.
 */
package com.selsalin.nextbus.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on a background thread.
 */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void executeTask(Runnable task) {
        executor.execute(task);
    }
}
