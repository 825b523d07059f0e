/*
 * A JobIntentService that reads every list file and item file not yet marked downloaded and
 * enqueues each http(s) URL with DownloadManager. It records the returned download id against the
 * row with the downloaded flag false. Work is skipped when there is no session. The loop ends when
 * the user id is gone or the stopped flag is set, either by onStopCurrentWork or by an
 * EventSelectedEvent that reports an event change. The service receives that event through
 * EventBus between onCreate and onDestroy. The downloaded flag is set later, by
 * DownloadRecordStore.updateRecordForDownload.
 */
package me.welretor.cache.offlinefile;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import androidx.core.app.JobIntentService;

import java.io.File;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.events.EventSelectedEvent;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;
import me.welretor.util.auth.AuthProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadFileService extends JobIntentService {

  private static final String TAG = ClassNames.getClassName(DownloadFileService.class);

  /**
   * Package-private so DownloadServiceHeaders can assign it. downloadFiles reads it for each URL
   * it enqueues.
   */
  AuthProvider headerProvider;
  /**
   * Volatile because the EventBus handler writes it on the main thread while the loop reads it on
   * the background work thread.
   */
  private volatile boolean                stopped;
  private DownloadManager                 downloadManager;
  private DownloadRecordStore downloadRecords;

  /**
   * The intent carries no extras; onHandleWork reads its file list from the provider instead.
   */
  public static void enqueueDownloads(Context context) {
    enqueueWork(context,
                                      DownloadFileService.class,
                                      R.id.job_id_download_file_service,
                                      new Intent(context.getApplicationContext(), DownloadFileService.class));
  }

  @Override
  protected void onHandleWork(Intent intent) {
    // Cleared at the start of each work item, so a stop from earlier work does not end this one at
    // once.
    stopped = false;
    if (SessionHolder.getInstance(this).getSession() == null) {
      Logger.logMessage(
          "User has not selected an event inside DownloadFileService. Returning... ");
      return;
    }
    downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    downloadRecords = new DownloadRecordStore(this);

    List<FileDto> files = downloadRecords.getAllDownloadItems();
    // Runs after the list is read but before downloadFiles, which relies on headerProvider.
    WelreTorApplication.getInstance().getConfiguration().inject(this);
    downloadFiles(files);
  }

  @Override
  public boolean onStopCurrentWork() {
    stopped = true;
    return true;
  }

  private void downloadFiles(List<FileDto> files) {
    for (FileDto file : files) {
      // Checked before each file, so a stop or a missing user id prevents further enqueues.
      // Downloads that were already enqueued keep running.
      if (!AppPreferences.hasUserId(this) || stopped) {
        break;
      }

      if (file.url != null && org.apache.commons.lang3.StringUtils.startsWithAny(file.url, new CharSequence[]{"https", "http"})) {
        Uri fileUri = Uri.parse(file.url.trim());
        DownloadManager.Request request = new DownloadManager.Request(fileUri);
        // The auth header is added only for URIs that the provider accepts.
        if (headerProvider.isTrustedUri(fileUri)) {
          Pair<String, String> authHeader = headerProvider.getAuthHeader();
          request.addRequestHeader(authHeader.first, authHeader.second);
        }
        // Downloads run only on Wi-Fi and stay out of the system downloads UI.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setTitle(file.name);
        request.setDescription(getString(R.string.offline_files_notification_header));
        request.setVisibleInDownloadsUi(false);
        request.setDestinationInExternalFilesDir(this,
                                                                  null,
                                                                  File.separator + DownloadFileUtils.getFileDirName(this) + File.separator + file.id);
        long downloadId = downloadManager.enqueue(request);
        try {
          // Stores the new download id with the downloaded flag false. The file's type selects the
          // item file table (0) or the list file table (1).
          downloadRecords.recordDownloadState(file.id, downloadId, file.type, false);
        } catch (Exception e) {
          // Failures after the work was stopped are expected; anything else is rethrown
          if (!stopped) {
            throw e;
          }
          break;
        }
      }
    }
  }

  @Override public void onCreate() {
    super.onCreate();
    EventBus.getDefault().register(this);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Runs on the main thread. Only an actual event change sets stopped.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventSelectedEvent selectedEvent) {
    if (selectedEvent.getHasEventChanged()) {
      stopped = true;
    }
  }
}
