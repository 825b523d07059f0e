/*
 * Downloads one file at a time through the system DownloadManager and reports the outcome to a
 * DownloadCallback. enqueue starts a download into a fixed path under the app's external files dir
 * and remembers its id and callback. When a download-complete broadcast arrives, the receiver set
 * up by register reports success or failure and then forgets both. checkStatus lets a caller
 * reattach to an earlier download id: it reports a finished result through the Handler, or re-arms
 * the receiver while the download is still pending or running. On completion the callback gets a
 * VIEW intent prepared by DownloadFileUtils.
 */
package me.welretor.cache;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import java.io.File;

import me.welretor.WelreTorApplication;
import me.welretor.cache.offlinefile.DownloadFileUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.util.auth.AuthProvider;

public class FileDownloader {
    /**
     * Injected in the constructor by the application configuration; package-private so
     * FileDownloaderAccess can set it.
     */
    AuthProvider authProvider;
    private DownloadCallback callback;
    /**
     * Id of the tracked download, or -1 when none; together with callback it is shared by enqueue,
     * checkStatus and the receiver.
     */
    private long downloadId = -1;
    private DownloadReceiver downloadReceiver;
    /**
     * Bound to the looper of the thread that built this downloader; checkStatus posts its results
     * through it.
     */
    private Handler handler;

    public FileDownloader() {
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        this.handler = new Handler();
    }

    /**
     * Pair with unregister on the same Activity; without a registered receiver, downloads started
     * by enqueue are never reported.
     */
    public void register(Activity parentContext) {
        this.downloadReceiver = new DownloadReceiver();
        parentContext.registerReceiver(this.downloadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    }

    public void unregister(Activity parentContext) {
        if (this.downloadReceiver != null) {
            parentContext.unregisterReceiver(this.downloadReceiver);
        }
        this.downloadReceiver = null;
    }

    /**
     * Replaces any tracked callback and id, so the receiver reports only the latest download.
     */
    public long enqueue(Context c, String location, DownloadCallback callback) {
        this.callback = callback;
        Uri cloudStorageUri = Uri.parse(location.trim());
        DownloadManager.Request request = new DownloadManager.Request(cloudStorageUri);
        // The auth header from authProvider is attached only when isTrustedUri accepts the URI.
        if (this.authProvider.isTrustedUri(cloudStorageUri)) {
            Pair<String, String> authHeader = this.authProvider.getAuthHeader();
            request.addRequestHeader((String) authHeader.first, (String) authHeader.second);
        }
        request.setDescription(c.getString(R.string.offline_files_notification_header));
        request.setVisibleInDownloadsUi(false);
        // Every download targets the same relative path, ending in "file", inside the app's
        // external files dir.
        String targetPath = File.separator + DownloadFileUtils.getFileDirName(c) + File.separator + "file";
        request.setDestinationInExternalFilesDir(c, null, targetPath);
        // Any file already at that path is deleted first, so a leftover from an earlier download
        // does not occupy the destination.
        String pathToDeleteIfExists = c.getExternalFilesDir(null).getAbsolutePath() + targetPath;
        if (fileExists(pathToDeleteIfExists)) {
            deleteFile(pathToDeleteIfExists);
        }
        this.downloadId = ((DownloadManager) c.getSystemService("download")).enqueue(request);
        return this.downloadId;
    }

    /**
     * Reads the first row of a DownloadManager query for downloadId, so that id is expected to
     * exist.
     */
    public void checkStatus(Context context, long downloadId, DownloadCallback callback) {
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);
        Cursor c = ((DownloadManager) context.getSystemService("download")).query(q);
        c.moveToFirst();
        int status = c.getInt(c.getColumnIndex("status"));
        // Status 4 or 16 posts onFailure and 8 posts onCompleted through the handler; 1 or 2 store
        // the id and callback so the receiver reports the result later; any other value does
        // nothing.
        switch (status) {
            case 4:
            case 16:
                this.handler.post(callback::onFailure);
                return;
            case 8:
                this.handler.post(() -> notifyCompleted(callback, downloadId));
                return;
            case 1:
            case 2:
                this.downloadId = downloadId;
                this.callback = callback;
                return;
            default:
                return;
        }
    }

    private static void notifyCompleted(DownloadCallback callback, long downloadId) {
        callback.onCompleted(buildViewIntent(downloadId));
    }

    /**
     * DownloadFileUtils fills the VIEW intent for the downloaded file.
     */
    private static Intent buildViewIntent(long downloadId) {
        Intent intent = new Intent("android.intent.action.VIEW");
        DownloadFileUtils.openDownloadedFile(WelreTorApplication.getInstance(), downloadId, intent);
        return intent;
    }

    private boolean fileExists(String pathToDeleteIfExists) {
        return new File(pathToDeleteIfExists).exists();
    }

    private boolean deleteFile(String pathToDeleteIfExists) {
        return new File(pathToDeleteIfExists).delete();
    }

    public interface DownloadCallback {
        void onCompleted(Intent intent);

        void onFailure();
    }

    private class DownloadReceiver extends BroadcastReceiver {
        private DownloadReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's own download id is not read; the tracked download is queried
            // instead, and any status other than 8 counts as a failure.
            if (FileDownloader.this.downloadId >= 0 && FileDownloader.this.callback != null) {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(FileDownloader.this.downloadId);
                Cursor c = ((DownloadManager) context.getSystemService("download")).query(q);
                c.moveToFirst();
                if (c.getInt(c.getColumnIndex("status")) == 8) {
                    FileDownloader.this.callback.onCompleted(FileDownloader.buildViewIntent(FileDownloader.this.downloadId));
                } else {
                    FileDownloader.this.callback.onFailure();
                }
                // Clearing both fields means a later broadcast with nothing tracked only resets
                // downloadId.
                FileDownloader.this.downloadId = -1;
                FileDownloader.this.callback = null;
                return;
            }
            FileDownloader.this.downloadId = -1;
        }
    }
}
