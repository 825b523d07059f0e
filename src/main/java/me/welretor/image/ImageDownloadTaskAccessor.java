/*
 * Lets code outside this package set an ImageDownloadTask's package-private AuthProvider.
 */
package me.welretor.image;

import me.welretor.util.auth.AuthProvider;

public final class ImageDownloadTaskAccessor {
    public static void setListener(ImageDownloadTask task, AuthProvider listener) {
        task.listener = listener;
    }
}
