/*
 * Stores an AuthProvider in a SessionFileListFragment's downloadManager field, which that fragment
 * later uses to open attachments.
 */
package me.welretor.ui.itemlists;

import me.welretor.util.auth.AuthProvider;

public final class FileListFragmentInjector2 {
    public static void injectDownloadManager(SessionFileListFragment fragment, AuthProvider authProvider) {
        fragment.downloadManager = authProvider;
    }
}
