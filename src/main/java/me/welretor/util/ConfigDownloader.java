package me.welretor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.commons.lang3.StringUtils;

import me.welretor.AppPreferences;
import me.welretor.SessionHolder;
import me.welretor.model.AppBundle;
import me.welretor.util.auth.AuthProvider;
import me.welretor.util.auth.BearerAuthProvider;
import me.welretor.util.auth.NoAuthProvider;

/**
 * Downloads the chosen event's asset package (nav tab and update icons) through
 * CloudConfigFileManager and reports progress and the outcome to a Callback on the main thread.
 */
public final class ConfigDownloader {

    /**
     * Lives in the app's files directory; download deletes it first so that a stale copy never
     * counts as success.
     */
    private static final String ASSETS_FILE = "assets.zip";

    public interface Callback {
        void onConfigDownloadSuccess();

        /**
         * Download progress in percent.
         */
        void onLinkProgress(int progress);

        void onConfigDownloadError();
    }

    /**
     * Required when the event has an asset package that was not downloaded yet, or a different one
     * than last time.
     */
    public static boolean isDownloadRequired(Activity activity) {
        String assetUrl = getAssetUrl(activity);
        if (StringUtils.isBlank(assetUrl)) {
            return false;
        }
        // Also true when the event's package url differs from the one stored at the last download.
        return !AppPreferences.isAssetsDownloaded(activity)
                || !assetUrl.equals(AppPreferences.getAssetsUrl(activity));
    }

    /**
     * The package counts as downloaded when the service leaves a fresh assets file behind.
     */
    public static void download(AppCompatActivity activity, final Callback callback) {
        // The application context is used because the receiver and the queued work can outlive the
        // activity.
        final Context context = activity.getApplicationContext();
        final String assetUrl = getAssetUrl(context);
        if (StringUtils.isBlank(assetUrl)) {
            callback.onConfigDownloadError();
            return;
        }
        // Deleted before the work starts, so the existence check at the end passes only for a file
        // written by this run.
        context.deleteFile(ASSETS_FILE);

        // Results arrive on the main thread, so the callbacks may touch views.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // 1 carries progress and 3 ends the work; other codes are ignored.
                if (resultCode == 1) {
                    callback.onLinkProgress(resultData.getInt("progress"));
                } else if (resultCode == 3) {
                    if (context.getFileStreamPath(ASSETS_FILE).exists()) {
                        // The url is stored with the flag so isDownloadRequired can spot a changed
                        // package.
                        AppPreferences.setAssetsDownloaded(context, true, assetUrl);
                        AppPreferences.setConfigDownloaded(context, true);
                        callback.onConfigDownloadSuccess();
                    } else {
                        callback.onConfigDownloadError();
                    }
                }
            }
        };

        Intent work = new Intent();
        work.putExtra("ZIPURL", assetUrl);
        work.putExtra("CloudConfigReceiver", receiver);
        // Proxied assets are fetched with a bearer token; otherwise no auth is used.
        AuthProvider authProvider = AppPreferences.areAssetsProxied(context)
                ? new BearerAuthProvider(context) : new NoAuthProvider();
        // The token is sent only to urls the provider accepts.
        if (authProvider.isTrustedUrl(assetUrl)) {
            work.putExtra("Authorization", authProvider.getToken());
        }
        CloudConfigFileManager.enqueueWork(context, work);
    }

    private static String getAssetUrl(Context context) {
        AppBundle bundle = SessionHolder.getInstance(context).getSession();
        return bundle != null ? bundle.getAssetPackageUrl() : null;
    }
}
