/*
 * Sets a FileDownloader's package-private authProvider from outside its injection path.
 */
package me.welretor.cache;

import me.welretor.util.auth.AuthProvider;

public final class FileDownloaderAccess {
    public static void setAuthProvider(FileDownloader fileDownloader, AuthProvider authProvider) {
        fileDownloader.authProvider = authProvider;
    }
}
