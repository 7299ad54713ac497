/*
 * Runs work on a fixed pool of four threads shared by every TaskRunner. executeAsync runs one task
 * off the caller's thread and posts its result to the main looper. executeAll blocks the calling
 * thread until a whole batch has finished, then hands the results, in input order, to the callback
 * on that same thread.
 */
package com.selsalin.nextbus.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TaskRunner {
    private final static String TAG = "TaskRunner";
    private final static ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public <R> void executeAsync(Callable<R> callable, Callback<R> callback) {
        executor.execute(() -> {
            try {
                R rs = callable.call();
                // The callback is posted to the main thread, so UI code can use the result
                // directly.
                handler.post(() -> callback.onComplete(rs));
            }
            catch (Throwable e) {
                // A failing task is only logged, and its callback is never invoked.
                Log.e(TAG, "executeAsync: failed", e);
            }
        });
    }

    public <R> void executeAll(Collection<Callable<R>> collection, Callback<List<R>> callback)
            throws InterruptedException, TimeoutException, ExecutionException {

        // invokeAll returns only after every task has finished, so each get below returns at once.
        // A task that threw surfaces there as ExecutionException, and the callback is then
        // skipped.
        List<Future<R>> futures = executor.invokeAll(collection);
        List<R> rs = new ArrayList<>();
        for (Future<R> future: futures) {
            rs.add(future.get(2, TimeUnit.SECONDS));
        }
        callback.onComplete(rs);
    }

    public interface Callback<R> {
        void onComplete(R result);
    }
}
