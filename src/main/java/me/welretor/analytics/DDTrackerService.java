/*
 * Caches each tracked analytics metric as its own JSON file and uploads the files in batches of up
 * to 50 through MetricPostJob. Before writing, each metric is filled with creation time, session,
 * user, application and device data, and it is written only if every required part is present. The
 * track action uploads only once 50 files are waiting, track_force_sync uploads whatever is
 * cached, and force_sync only uploads. Once a batch is queued, its files are deleted and the
 * directory is checked again.
 */
package me.welretor.analytics;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.jobs.MetricPostJob;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.logging.SentryLogger;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

/**
 * Allows tracking of an event by sending an Intent with the "track" action to {@link #onHandleWork(android.content.Intent)}.
 */
public class DDTrackerService extends JobIntentService {
    public static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    private static final String logTag = ClassNames.getClassName(DDTrackerService.class);
    /**
     * Name of the last cache file, kept so that two files created at the same nanoTime reading get
     * different names.
     */
    private long lastFileTime;
    /**
     * Package-private so that DDTrackerInjector can assign it; it is injected at the start of each
     * work item, before sendBatch uses it.
     */
    JobManagerSingleton metricSender;

    public static void startTrackingWork(Context context, Intent i) {
        enqueueWork(context, DDTrackerService.class, R.id.job_id_dd_tracker_service, i);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        //noinspection ConstantConditions
        if (intent.getAction() == null) return;
        String action = intent.getAction();

        Object metricObj = null;
        Metric metric = null;

        // If the cast fails, the error is reported and metric stays null, so the two track actions
        // write nothing.
        if (intent.getExtras() != null && intent.getExtras().get("metric") != null) {
            metricObj = intent.getExtras().get("metric");
            try {
                metric = (Metric) metricObj;
            } catch (Exception e) {
                SentryLogger.reportException(new Exception("DDTrackerService exception while casting: " + metricObj.toString(), e));
            }
        }

        if ("track".equals(action)) {
            handleMetric(metric, false);
        } else if ("track_force_sync".equals(action)) {
            handleMetric(metric, true);
        } else if ("force_sync".equals(action)) {
            sendCachedMetrics(true);
        }
    }

    private boolean handleMetric(Metric metric, boolean force) {
        if (metric != null) {
            metric = enrichMetric(metric);
            if (isValidMetric(metric)) {
                File file = createCacheFile();
                try {
                    JsonWriter jw;
                    jw = new JsonWriter(new FileWriter(file));
                    gson.toJson(metric, new TypeToken<Metric>() {
                    }.getType(), jw);
                    jw.flush();
                    jw.close();
                    sendCachedMetrics(force);
                    return true;
                } catch (IOException ex) {
                    Logger.error(logTag, ex.getMessage(), ex);
                }
            }
        }
        return false;
    }

    /**
     * Every listed part must be present; otherwise the metric is logged and dropped, never cached.
     */
    private boolean isValidMetric(Metric metric) {
        if (metric.getDevice().isComplete() && metric.getApplication().hasBundleId() &&
            metric.getUser().hasUserId() && org.apache.commons.lang3.StringUtils.isNotBlank(metric.getSession().sessionId) &&
            metric.getContext() != null && org.apache.commons.lang3.StringUtils.isNotBlank(metric.getMetricType())) {
            return true;
        } else {
            Logger.error(logTag, "Invalid metric (Some fields are missing. ):[ \"SchemaVersion\", \"Session\", \"MetricType\", \"Created\",\n" +
                                      "     * \"Application\", \"User\", \"Device\", \"Context\" ], " + metric.toString());
            return false;
        }
    }

    /**
     * The file name is the current nanoTime value. If that equals the last value, it is bumped by
     * one: a repeat reading of 1000 gives file 1001 and stores 1001 for the next call.
     */
    private File createCacheFile() {
        long lastFileTime = System.nanoTime();
        if (this.lastFileTime == lastFileTime) {
            this.lastFileTime = ++lastFileTime;
        } else {
            this.lastFileTime = lastFileTime;
        }

        return new File(getCacheDirectory(), String.valueOf(lastFileTime));
    }

    /**
     * Overwrites whatever the caller set for these five fields, and leaves type, context and
     * schema version as built.
     */
    private Metric enrichMetric(Metric metric) {
        metric.setCreated(System.currentTimeMillis());
        metric.setSession(SessionTracker.getInstance(getApplicationContext()).getSession());
        metric.setUser(new MetricUser(getApplicationContext()));
        metric.setApplication(new Application(getApplicationContext()));
        metric.setDevice(new DeviceInfo(getApplicationContext()));
        return metric;
    }

    private void sendCachedMetrics(boolean doAtLeastTry50Files) {
        File cacheDir = getCacheDirectory();
        File[] files = listCacheFiles(cacheDir);
        if (files == null) return;
        int count = files.length;
        // Example: with 37 cached files, track sends nothing and track_force_sync sends all 37.
        // With 120 files, either action sends 50; the recheck from deleteFiles then sends 50 more
        // and stops at 20, which is below the threshold. If there is no API service, nothing is
        // sent and the files wait for a later call.
        if ((doAtLeastTry50Files || count >= 50) && (ApiFacade.getService() != null)) {
            File[] sortedByUrl = sortAndLimit(cacheDir, files);
            JsonArray jsonArray = toJsonArray(sortedByUrl);
            sendBatch(jsonArray, sortedByUrl);
        }
    }

    /**
     * Files are deleted as soon as the job is queued, so the job's JSON string is the only copy
     * left; files that failed to parse are deleted as well.
     */
    private void sendBatch(JsonArray jsonArray, File[] files) {
        if (jsonArray != null) {
            MetricPostJob metricSenderJob = new MetricPostJob(jsonArray.toString());
            metricSender.addJob(metricSenderJob);
            deleteFiles(files);
        }
    }

    /**
     * A failed delete throws and ends the drain. The recheck passes false, so further batches go
     * out only while 50 or more files remain.
     */
    private void deleteFiles(File[] files) {
        for (File file : files) {
            if (!file.delete()) {
                throw new RuntimeException("Can't delete files. Analytics will not work");
            }
        }

        // Check for more cached metrics to send
        sendCachedMetrics(false); // False to prevent infinite recursion...
    }

    /**
     * Names written by createCacheFile are digit strings in one directory, so this sorts by name,
     * and digit names of equal length sort oldest first. The first 50 form the batch.
     */
    private File[] sortAndLimit(File cacheDir, File[] filesUnsorted) {
        List<File> files = Arrays.asList(filesUnsorted);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getAbsolutePath().compareToIgnoreCase(f2.getAbsolutePath());
            }
        });

        //Only get at most 50 elements
        int maxIndex = Math.min(50, files.size());

        File sortedFiles[] = new File[maxIndex];
        for (int i = 0; i < maxIndex; i++) {
            sortedFiles[i] = files.get(i);
        }

        return sortedFiles;
    }

    /**
     * Created on first use with mkdir, which needs the external cache directory to exist already;
     * a failure throws.
     */
    private File getCacheDirectory() {
        File cacheDir = new File(getExternalCacheDir(), "ExampleCo");
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdir()) {
                throw new RuntimeException("Could not make keen cache directory at: " + cacheDir.getAbsolutePath());
            }
        }
        return cacheDir;
    }

    /**
     * Files that can't be read or parsed are left out of the array.
     */
    private JsonArray toJsonArray(File[] files) {
        JsonArray result = new JsonArray();
        for (File file : files) {
            JsonObject json = readJsonFile(file);
            if (json != null) {
                result.add(json);
            }
        }
        return result;
    }

    /**
     * Returns null for read errors or for content that isn't a JSON object; the reader is closed
     * in every case.
     */
    private JsonObject readJsonFile(File file) {
        Reader jsonReader = null;
        try {
            jsonReader = new FileReader(file);
            return new JsonParser().parse(jsonReader).getAsJsonObject();
        } catch (Exception ex) {
            Logger.error(logTag, ex.getMessage(), ex);
            return null;
        } finally {
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    Logger.error(logTag, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * listFiles returns null if the directory can't be read, and sendCachedMetrics treats that as
     * nothing to send.
     */
    private File[] listCacheFiles(File cacheDir) {
        return cacheDir.listFiles(new DDTrackerService.FileOnlyFilter());
    }


    static class FileOnlyFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return pathname.isFile();
        }
    }
}
