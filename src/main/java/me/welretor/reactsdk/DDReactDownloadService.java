/*
 * Downloads a URL as a background job, turns the response into a file chosen by
 * ReactUtils.getBundleFile, and reports the outcome through local broadcasts. enqueueDownload puts
 * the URL into the job extras and schedules it under a free id. The system then calls onStartJob,
 * which starts an asynchronous OkHttp call and keeps the job open until the HTTP callback calls
 * jobFinished. The URL decides how the body is handled: ".manifest.bundle" is appended to a
 * packaged asset, ".patch" is applied to that asset as a diff-match-patch patch, and anything else
 * is written as is. jobParameters and activeCall are shared between the job callbacks and the HTTP
 * callback.
 */
package me.welretor.reactsdk;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DDReactDownloadService extends JobService {
    /**
     * Starts at a resource id and only ever moves upward, shared by every enqueue in the process,
     * so ids below it are never reused even after their jobs end.
     */
    private static int jobId = R.id.job_id_dd_react_download_service;
    /**
     * One client serves every job, so all downloads share its connection pool.
     */
    private static OkHttpClient httpClient = new OkHttpClient();
    private LocalBroadcastManager localBroadcastManager;
    private JobParameters jobParameters;
    private Call activeCall;

    public static void enqueueDownload(Context context, String urlToDownload) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("url_to_download", urlToDownload);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int newJobId = nextJobId(jobScheduler);
        JobInfo.Builder builder = new JobInfo.Builder(newJobId, new ComponentName(context, DDReactDownloadService.class))
            .setOverrideDeadline(1L)
            .setMinimumLatency(1L)
            .setExtras(bundle);
        jobScheduler.schedule(builder.build());
    }


    // first job id at or above the last one used that no pending job holds
    private static int nextJobId(JobScheduler jobScheduler) {
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        Set<Integer> allJobIds = new HashSet<>();
        for (JobInfo jobInfo : jobs) {
            allJobIds.add(jobInfo.getId());
        }
        // Pending ids {5, 6} with jobId at 5 step it to 7, and 7 is returned.
        while (allJobIds.contains(jobId)) {
            jobId++;
        }
        return jobId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // broadcastStatus relies on this, and onCreate runs before any onStartJob.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Kept so the one-argument handleError and startDownload can reach the job's parameters.
        this.jobParameters = jobParameters;
        String urlToDownload = jobParameters.getExtras().getString("url_to_download");
        // A missing or blank URL is reported as done without downloading, and returning false
        // tells the system the job is already over.
        if (org.apache.commons.lang3.StringUtils.isBlank(urlToDownload)) {
            broadcastStatus("status_done", null, urlToDownload);
            return false;
        }
        startDownload(urlToDownload);
        // True keeps the job open until the HTTP callback calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (activeCall != null) {
            activeCall.cancel();
            activeCall = null;
        }
        // Returning true asks the system to reschedule the stopped job.
        return true;
    }

    /**
     * An empty array yields true.
     */
    private static boolean allTrue(boolean[] booleans) {
        for (boolean b : booleans) {
            if (!b) {
                return false;
            }
        }
        return true;
    }

    private void handleError(Exception e, String url) {
        handleError(e, url, jobParameters);
    }

    /**
     * Takes the parameters explicitly so the HTTP callback finishes the job it started, even if
     * the field has since been set by a later onStartJob.
     */
    private void handleError(Exception e, String url, JobParameters params) {
        Log.e("DDReactDownloadService", e.getMessage(), e);
        broadcastStatus("status_error", e.getMessage(), url);
        // False means the failed job is not rescheduled.
        jobFinished(params, false);
        activeCall = null;
    }

    private void startDownload(String url) {
        // Captured here because the callback runs later on an OkHttp thread.
        final JobParameters params = jobParameters;
        Request request;

        try {
            // OkHttp rejects a malformed URL with an exception, which is reported here and ends
            // the job without a network call.
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            handleError(e, url);
            return;
        }

        final File file = ReactUtils.getBundleFile(url, this);

        activeCall = httpClient.newCall(request);
        activeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleError(e, url, params);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int responseCode;

                try {
                    responseCode = response.code();
                    // Only 2xx codes count as success; for example, a 404 takes the error branch
                    // with "Received HTTP 404".
                    if (responseCode >= 200 && responseCode < 300) {
                        // The whole body is read into memory as one string.
                        String content = response.body().string();
                        if (org.apache.commons.lang3.StringUtils.contains(url, ".manifest.bundle") ) {
                            writeManifestBundle( file, content );
                        } else if (org.apache.commons.lang3.StringUtils.contains(url, ".patch")) {
                            applyPatch(file, content);
                        } else {
                            try {
                                org.apache.commons.io.FileUtils.writeStringToFile(file, content, "UTF-8");
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("DDReactDownloadService", e.getMessage(), e);
                                broadcastStatus("status_error", e.getMessage(), url);
                            }
                        }
                        // Sent after whichever of the three branches ran.
                        broadcastStatus("status_done", null, url);
                    } else {
                        String message = "HTTP Request not successful. Received HTTP " + responseCode;
                        Log.e("DDReactDownloadService", message);
                        broadcastStatus("status_error", message, url);
                    }
                } catch (Exception e) {
                    String message = "HTTP Request not successful. Exception " + e;
                    Log.e("DDReactDownloadService", message);
                    broadcastStatus("status_error", message, url);
                }

                // Reached on every path through onResponse, so the job is finished once per
                // response.
                jobFinished(params, false);
                activeCall = null;
            }
        });
    }


    private void broadcastStatus(String status, String result, String url) {
        // Listeners filter on this action; result_key carries a message for errors and null for
        // done.
        Intent intent = new Intent("me.welretor.reactsdk.DDReactDownloadService");
        intent.putExtra("url_to_download", url);
        intent.putExtra("status_key", status);
        intent.putExtra("result_key", result);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void applyPatch(File file, String patchText) {
        try {
            org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch patcher = new org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch();
            List<org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Patch> patches = patcher.patchFromText(patchText);
            InputStream rawBundleStream = getAssets().open("base.android.0.59.3.manifest.bundle");
            String rawBundle = org.apache.commons.io.IOUtils.toString(rawBundleStream, "UTF-8");
            org.apache.commons.io.IOUtils.closeQuietly(rawBundleStream);

            // patchApply returns the patched text and a flag per patch; the cast assumes
            // patchFromText returned a LinkedList.
            Object[] result = patcher.patchApply((LinkedList<org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Patch>) patches, rawBundle);
            boolean[] results = (boolean[]) result[1];
            // With flags {true, false, true} the exception below is thrown, caught at the end of
            // the method, and the file is left unwritten.
            if (result.length == 2 && allTrue(results)) {
                String output = (String) result[0];
                org.apache.commons.io.FileUtils.writeStringToFile(file, output, "UTF-8");
            } else {
                throw new IllegalStateException("Something went wrong while patching ");
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void writeManifestBundle(File file, String manifestText) {
        try {
            InputStream rawBundleStream = getAssets().open("base.android.0.59.3.manifest.bundle");
            String rawBundle = org.apache.commons.io.IOUtils.toString(rawBundleStream, "UTF-8");
            org.apache.commons.io.IOUtils.closeQuietly(rawBundleStream);
            // The file holds the packaged asset text, a newline, then the downloaded text; asset
            // "A" and manifest "B" give "A\nB".
            org.apache.commons.io.FileUtils.writeStringToFile(file,  rawBundle + "\n" + manifestText, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
