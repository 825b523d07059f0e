package me.welretor.cache.offlinefile;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import me.welretor.util.Logger;

/**
 * Utility methods related to the offline file cache.
 */
public class DownloadFileUtils {

  /**
   * Name of the directory that all offline files are saved to.
   *
   * @param context app context
   * @return the name of the offline file directory.
   */
  public static String getFileDirName(Context context) {
    // The package name makes the directory name unique to the app, e.g. offline_files_ followed by
    // the package name.
    return "offline_files_" + context.getApplicationContext().getPackageName();
  }

  /**
   * Points the given intent at a downloaded file and its MIME type.
   *
   * @param context        app context
   * @param downloadId     id of downloaded file
   * @param fileIntent     the created intent
   */
  public static void openDownloadedFile(Context context, long downloadId, Intent fileIntent) {
    String mime = null;
    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    Uri uri = manager.getUriForDownloadedFile(downloadId);
    // A null URI means DownloadManager has no file for this id, so the intent is left as it was.
    if (uri != null) {
      mime = manager.getMimeTypeForDownloadedFile(downloadId);
      fileIntent.setDataAndType(uri, mime);

      // Lets the receiving app read the file
      fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    } else {
      Logger.logMessage("Unable to locate file from DownloadManager with id= " + downloadId);
    }
  }
}
