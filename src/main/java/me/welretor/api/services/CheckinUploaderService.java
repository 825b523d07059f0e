/*
 * Schedules and runs a job that uploads one check-in photo. scheduleUpload stores the check-in id
 * under the "isCheckinPhoto" extra and the optional image URI as a string, then asks JobScheduler
 * to run the job almost at once. onStartJob reads both extras back and uploads the image with
 * ImageUploader inside that call. It reports the result through ImageUploadService.notifyResult,
 * so the user gets the same toasts as other uploads.
 */
package me.welretor.api.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.PersistableBundle;

import java.util.ArrayList;

import me.welretor.kcwmh.walmartevents.R;

public class CheckinUploaderService extends JobService implements ImageUploader.UploadListener {
    private JobParameters jobParameters;

    /**
     * Because the job id comes from a fixed resource, scheduling again while a job is still
     * pending replaces that job.
     */
    public static void scheduleUpload(Context context, String checkinId, Uri imageUri) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putString("isCheckinPhoto", checkinId);
        // Without an image URI the job still runs, but onStartJob finds no "imageUrl" and uploads
        // nothing.
        if (imageUri != null) {
            persistableBundle.putString("imageUrl", imageUri.toString());
        }

        scheduler.schedule(new JobInfo.Builder(R.id.job_id_checkin_uploader_service,
                new ComponentName(context, CheckinUploaderService.class))
                .setOverrideDeadline(1)
                .setMinimumLatency(1)
                .setExtras(persistableBundle)
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        jobParameters = params;

        PersistableBundle persistableBundle = params.getExtras();
        String imageUrl = persistableBundle.getString("imageUrl");
        String checkinId = persistableBundle.getString("isCheckinPhoto");
        if (imageUrl != null) {
            ArrayList<Uri> imagesToUpload = new ArrayList<>();
            imagesToUpload.add(Uri.parse(imageUrl));
            // Passing true deletes the source content after it is sent; this service is the
            // listener, and its onUploadUpdate ignores progress.
            boolean result = ImageUploader.forCheckin(checkinId, imagesToUpload).upload(CheckinUploaderService.this, true, CheckinUploaderService.this);
            ImageUploadService.notifyResult(CheckinUploaderService.this, result);
        }

        // The upload is handed on inside this call, so false tells the scheduler the job is done.
        return false;
    }

    @Override
    public void onUploadUpdate(String title, String progress) {
    }

    /**
     * Returning false tells the scheduler not to retry the job if it is stopped.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
