/*
 * Runs image uploads on the IntentService worker thread, one queued intent at a time.
 * createUploader turns the intent's extras into an ImageUploader of the right kind. The uploader's
 * first progress callback puts the service in the foreground with an ongoing notification, and
 * onHandleIntent removes that notification once the upload returns. notifyResult posts a success
 * or error toast, plus an event on success, to the main thread; CheckinUploaderService reuses it.
 * The binder handed to bound clients exposes no methods.
 */
package me.welretor.api.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import me.welretor.events.PhotoUploadedEvent;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.notification.ChannelType;
import me.welretor.notification.NotificationChannels;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.util.UiUtils;

import org.greenrobot.eventbus.EventBus;

public class ImageUploadService extends IntentService implements ImageUploader.UploadListener {
    private static final String LOG_TAG = "ImageUploadService";

    private final IBinder binder = new LocalBinder();

    public ImageUploadService() {
        super("ImageUploaderService");
    }

    /**
     * Wraps the single URI in a list and marks the intent with "isProfilePhoto", so createUploader
     * builds a profile uploader.
     */
    public static void startUpload(Context context, String itemId, Uri photoUri) {
        ArrayList<Uri> photosToUpload = new ArrayList<>();
        photosToUpload.add(photoUri);
        Intent imageUploadIntent = createIntent(context, itemId, photosToUpload);
        imageUploadIntent.putExtra("isProfilePhoto", true);
        context.startService(imageUploadIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // upload calls onUploadUpdate before any work, which calls startForeground, so the
        // stopForeground(true) below removes that notification.
        boolean result = createUploader(intent).upload(ImageUploadService.this, true, this);
        notifyResult(ImageUploadService.this, result);
        stopForeground(true);
    }

    /**
     * The URI list is stored as a Serializable extra and read back with getSerializableExtra in
     * createUploader, so the "itemId" and "imageUris" keys must match there.
     */
    private static Intent createIntent(Context context, String itemId, ArrayList<Uri> photosUriList) {
        Intent intent = new Intent(context, ImageUploadService.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("imageUris", photosUriList);
        return intent;
    }

    /**
     * onHandleIntent runs on a worker thread, so the toast and the PhotoUploadedEvent are posted
     * to the main looper instead.
     */
    private static void showSuccessToast(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.photo_uploaded, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new PhotoUploadedEvent());
            }
        });
    }

    private static void showErrorToast(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.error_uploading_photo_, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onUploadUpdate(String title, String progress) {
        // Tapping the notification opens the activity feed; FLAG_CANCEL_CURRENT replaces any
        // earlier PendingIntent with request code 0.
        Intent notificationIntent = ActivityFeedFragmentActivity.newIntent(getBaseContext());
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notification = NotificationChannels.getInstance().createBuilder(ChannelType.MISC);
        notification.setContentTitle(getString(R.string.image_upload))
                .setColor(UiUtils.getActionBarColor(getApplicationContext()))
                .setContentText(title)
                .setSmallIcon(R.drawable.notifications_icon)
                .setCategory("progress")
                .setProgress(0, 0, true)
                .setSubText(progress)
                .setContentIntent(pendingIntent);
        // Using the same id on every update replaces the one notification rather than adding
        // another.
        startForeground(2603, notification.build());
    }

    /**
     * A missing URI list becomes empty, so upload loops zero times and returns true. Marker extras
     * are checked in a fixed order, checkin first, and an intent with none of them throws out of
     * onHandleIntent.
     */
    private ImageUploader createUploader(Intent intent) {
        String itemId = intent.getStringExtra("itemId");
        ArrayList<Uri> uris = (ArrayList<Uri>) intent.getSerializableExtra("imageUris");
        if (uris == null) {
            uris = new ArrayList<>();
        }

        if (intent.hasExtra("isCheckinPhoto")) {
            return ImageUploader.forCheckin(itemId, uris);
        } else if (intent.hasExtra("isProfilePhoto")) {
            return ImageUploader.forProfile(itemId, uris);
        } else if (intent.hasExtra("isContactPhoto")) {
            return ImageUploader.forContact(itemId, uris);
        } else {
            throw new IllegalStateException("Unable to create correct ImageUploader");
        }
    }

    /**
     * Public and static so the job service can report results without an instance of this service.
     */
    public static void notifyResult(Context context, boolean result) {
        if (result) {
            ImageUploadService.showSuccessToast(context);
        } else {
            ImageUploadService.showErrorToast(context);
        }
    }

    public class LocalBinder extends Binder {
    }
}
