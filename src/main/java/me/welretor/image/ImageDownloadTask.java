package me.welretor.image;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import me.welretor.WelreTorApplication;
import me.welretor.common.ProgressTask;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.net.HttpClient;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;
import me.welretor.util.auth.AuthProvider;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

public class ImageDownloadTask extends ProgressTask {
    private static final String TAG = "a";
    @SuppressLint("StaticFieldLeak")
    private Context context2;
    private String contentUri;
    private boolean isContentUri;
    private ImageDownloadCallback callback;
    /**
     * Builds the HTTP request; it is package-private so ImageDownloadTaskAccessor can set it.
     */
    AuthProvider listener;

    @Override
    public Object loadInBackground(String[] params) {
        return downloadImage(params);
    }

    @Override
    public void onLoaded(Object result) {
        onDownloadFinished((File) result);
    }

    public ImageDownloadTask(Context context, String message) {
        super(context, message);
        this.context2 = context.getApplicationContext();
        WelreTorApplication.getInstance().getConfiguration().inject(this);
    }

    public void setCallback(ImageDownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * A null file means the fetch failed, so only the failure toast is shown and the callback is
     * not called.
     */
    public void onDownloadFinished(File f) {
        if (f != null) {
            Toast.makeText(context2, context2.getString(R.string.image_downloaded), Toast.LENGTH_SHORT).show();
            Uri imageUri = ImageUtils.getFileUri(context2, f);
            if (isContentUri) {
                fixOrientation(imageUri);
            }
            if (callback != null) {
                callback.imageDownloaded(imageUri);
            }
        } else {
            Toast.makeText(context2, context2.getString(R.string.unable_to_download_image), Toast.LENGTH_SHORT).show();
        }
    }

    public File downloadImage(String... params) {
        // Only the first param is used; a null, empty or whitespace URL returns null.
        String url = params[0];

        if (StringUtils.isBlank(url)) {
            Logger.log("DownloadImageTask url is null");
            return null;
        }

        // The cache directory's absolute path is what gets passed on as the save path.
        return fetchImage(url, ImageUtils.getImageCacheDir(context2).getAbsolutePath());
    }

    private File fetchImage(String url, String saveName) {
        // The prefix test is case-sensitive; anything else goes over HTTP.
        if (url.startsWith("content://")) {
            isContentUri = true;
            contentUri = url;
            return readContentUri(url, saveName);
        } else {
            return downloadOverHttp(url, saveName);
        }
    }

    /**
     * Returns null on a non-success response, whose body is logged, or on IOException; the body is
     * closed in finally on every path.
     */
    private File downloadOverHttp(String url, String saveName) {
        HttpClient httpClient = new HttpClient();
        ResponseBody responseBody = null;
        try {
            Response response = httpClient.execute(listener.buildRequest(url));

            responseBody = response.body();

            if (!response.isSuccessful()) {
                Logger.log(responseBody.string());
            } else {
                String path = saveName;
                return ImageUtils.saveStreamAsJpeg(responseBody.byteStream(), path);
            }

        } catch (IOException e) {
            Logger.log(TAG, "Error downloading image from url: " + url, e);
        } finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }

        return null;
    }

    private File readContentUri(String contentUriStr, String saveName) {
        InputStream is = null;
        if (contentUriStr != null) {
            Uri uri = Uri.parse(contentUriStr);

            try {
                is = context2.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                Logger.log(TAG, "Error downloading image from content URI: " + contentUriStr, e);
            }
        }
        String path = saveName;
        return ImageUtils.saveStreamAsJpeg(is, path);
    }

    private void fixOrientation(Uri imageUri) {
        // Reads the orientation from the original source URI, not from the saved copy, which is
        // why this runs only when fetchImage stored contentUri; an orientation of 0 writes
        // nothing.
        int orientation = UiUtils.getImageOrientation(context2, Uri.parse(contentUri));
        if (orientation != 0) {
            // apply the orientation of the source image to the saved copy
            try {
                ContentValues values = new ContentValues();

                values.put(MediaStore.MediaColumns.ORIENTATION, orientation);
                context2.getContentResolver().update(imageUri, values, null, null);
            } catch (Exception e) {
                Logger.log(TAG, "Error updating image orientation", e);
            }
        }

    }
}
