/*
 * Runs CacheTasks one at a time on a single background thread and reports each outcome to an
 * optional callback. submit gives the task the application context, recreates the executor if
 * shutdown was called, and queues the task. shutdown interrupts the running task and drops the
 * queued ones.
 */
package me.welretor.cache.task;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class CacheExecutor {
    private static final String TAG = ClassNames.getClassName(CacheExecutor.class);
    Context context;
    /**
     * submit replaces this with a fresh executor once it has been shut down.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface CacheTaskCallback {
        void onError(Exception exception);

        void onSuccess();
    }

    public CacheExecutor(Context context) {
        this.context = context.getApplicationContext();
    }

    public void submit(final CacheTask cacheTask, final CacheTaskCallback cacheTaskCallback) {
        cacheTask.setContext(this.context);
        if (this.executor.isShutdown()) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        this.executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                return executeTask();
            }

            public Void executeTask() {
                // A task whose thread is already interrupted is skipped, and neither callback is
                // called.
                if (Thread.currentThread().isInterrupted()) {
                    Logger.warn(CacheExecutor.TAG, "task interrupted cancelling..");
                } else {
                    try {
                        cacheTask.execute();
                        if (cacheTaskCallback != null) {
                            cacheTaskCallback.onSuccess();
                        }
                    } catch (Exception e) {
                        if (cacheTaskCallback != null) {
                            cacheTaskCallback.onError(e);
                        }
                    }
                }
                return null;
            }
        });
    }

    public void shutdown() {
        // The list of never-started tasks returned by shutdownNow is discarded.
        this.executor.shutdownNow().size();
    }
}
