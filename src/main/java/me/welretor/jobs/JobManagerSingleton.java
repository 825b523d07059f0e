/*
 * Holds a single JobManager for the process, built lazily from a fixed configuration and logging
 * through the app Logger. getInstance creates it on first use. shutdown cancels all jobs and drops
 * it, so the next getInstance builds a fresh one; both methods lock on the class. addJob is
 * rerouted to the non-blocking background add.
 */
package me.welretor.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.TagConstraint;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;

import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

/**
 * Singleton handler that interacts with JobManager.
 */
public class JobManagerSingleton extends JobManager {

    private final static String logTag = ClassNames.getClassName(JobManagerSingleton.class);

    private static JobManagerSingleton instance;

    private JobManagerSingleton(Configuration aot) {
        super(aot);
    }

    public static JobManagerSingleton getInstance(Context context) {
        synchronized (JobManagerSingleton.class) {
            // Only the first caller's context builds the configuration; contexts passed on later
            // calls are ignored.
            if (instance == null) {
                instance = new JobManagerSingleton(buildConfig(context));
            }
            return instance;
        }
    }

    /**
     * The app adds its jobs from the main thread, where the queue's own blocking addJob refuses;
     * the job is added in the background instead.
     */
    @Override
    public void addJob(Job job) {
        addJobInBackground(job);
    }

    public static void shutdown() {
        synchronized (JobManagerSingleton.class) {
            if (instance != null) {
                // Cancellation runs in the background; the field is cleared without waiting for it
                // to finish.
                instance.cancelJobsInBackground(null, TagConstraint.ALL);
            }
            instance = null;
        }
    }

    private static Configuration buildConfig(Context context) {
        // Runs between 1 and 5 consumers. A new one is added when pending jobs per consumer pass
        // 3, and idle ones stop after 120 seconds.
        Configuration aot = new Configuration.Builder(context)
                .customLogger(new JobManagerLogger())
                .minConsumerCount(1)
                .maxConsumerCount(5)
                .loadFactor(3)
                .consumerKeepAlive(2 * 60)
                .build();
        return aot;
    }

    private static class JobManagerLogger implements CustomLogger {
        @Override
        public void d(String text, Object... args) {
            Logger.info(logTag, String.format(text, args));
        }

        @Override
        public void e(Throwable t, String text, Object... args) {
            Logger.error(logTag, String.format(text, args), t);
        }

        @Override
        public void e(String text, Object... args) {
            // Logged at info level, not error.
            Logger.info(logTag, String.format(text, args));
        }

        @Override
        public void v(String text, Object... args) {
            Logger.debug(logTag, String.format(text, args));
        }

        @Override
        public boolean isDebugEnabled() {
            return false;
        }
    }
}
