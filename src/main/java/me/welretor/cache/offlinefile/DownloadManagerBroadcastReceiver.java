/*
 * Handles DownloadManager broadcasts by reading EXTRA_DOWNLOAD_ID and, on a background AsyncTask,
 * marking the matching file row as downloaded through DownloadRecordStore. goAsync keeps the
 * broadcast pending until the task finishes.
 */
package me.welretor.cache.offlinefile;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Responsible for updating download records
 */

public class DownloadManagerBroadcastReceiver extends BroadcastReceiver {

  @Override public void onReceive(final Context context, final Intent intent) {

    final PendingResult pendingResult = goAsync();

    AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
      @Override protected Void doInBackground(Void... voids) {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId != -1) {

          DownloadRecordStore records = new DownloadRecordStore(context);
          records.updateRecordForDownload(downloadId);
        }
        // Reached whether or not an id was present. The default of -1 means the extra was missing.
        pendingResult.finish();
        return null;
      }
    };
    asyncTask.execute();
  }
}
