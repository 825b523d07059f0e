/*
 * Assigns the AuthProvider that a FileListFragment later hands to IntentLauncher to open
 * attachments.
 */
package me.welretor.ui.itemlists;

import me.welretor.util.auth.AuthProvider;

public final class FileListFragmentInjector {
	public static void injectDownloader(final FileListFragment fragment, final AuthProvider downloader) {
		fragment.downloader = downloader;
	}
}
