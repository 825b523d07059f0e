/*
 * Receives the URI of a successfully downloaded and saved image.
 */
package me.welretor.image;

import android.net.Uri;

public interface ImageDownloadCallback {
    void imageDownloaded(Uri imageUri);
}
