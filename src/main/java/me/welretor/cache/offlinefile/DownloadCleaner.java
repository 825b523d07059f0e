/*
 * Removes Android DownloadManager entries and the files they wrote, either in bulk by download
 * status or one at a time by reading a stored download id from a list file or item file row in the
 * content provider. Both bulk methods share findDownloadIds, which runs a status-filtered
 * DownloadManager query and collects each row's COLUMN_ID. Both per-row methods share
 * deleteDownload. The DownloadManager is fetched once in the constructor and reused by every
 * method.
 */
package me.welretor.cache.offlinefile;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.welretor.db.provider.FileTable;
import me.welretor.db.provider.ItemFileTable;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.Logger;

/**
 * Performs clean up tasks for downloads (removing complete downloads, removing failed downloads, etc)
 */
public class DownloadCleaner {
    private Context          context;
    private DownloadManager  downloadManager;

    public DownloadCleaner(Context context) {
        // The application context is stored instead of the caller's, so a caller such as an
        // Activity is not kept reachable through this object.
        this.context = context.getApplicationContext();
        this.downloadManager = (DownloadManager) this.context.getSystemService
                (Context.DOWNLOAD_SERVICE);
    }

    public void removeFailedDownloads() {
        // Status 1 asks for pending, running, paused and failed downloads, so every download that
        // has not succeeded is removed here. The size check skips the remove call when nothing
        // matched.
        List<Long> failed = findDownloadIds(1);
        if (failed.size() > 0)
            downloadManager.remove(org.apache.commons.lang3.ArrayUtils.toPrimitive(failed.toArray(new Long[failed.size()])));
    }

    public void removeCompletedDownloads() {
        List<Long> completed = findDownloadIds(2);
        // Gives the external app files directory plus the offline directory name, the same root
        // that DownloadFileService uses as the download destination, for example
        // files/offline_files_<package>.
        File fileDirToDelete = new File(context.getExternalFilesDir(null) + File.separator +
                DownloadFileUtils.getFileDirName(context));
        try {
            // The directory is deleted only when at least one successful download exists. If
            // deleteDirectory throws an IOException, the remove call is skipped and the exception
            // is only logged.
            if (completed.size() > 0) {
                org.apache.commons.io.FileUtils.deleteDirectory(fileDirToDelete);
                downloadManager.remove(org.apache.commons.lang3.ArrayUtils.toPrimitive(completed.toArray(new Long[completed.size()])));
            }

        } catch (IOException e) {
            Logger.logException(e.getMessage(), e);
        }
    }


    /**
     * Looks up the list file row, reads the download id at index 6 of the file columns, and hands
     * it to deleteDownload. Only the first row is used, a missing row or null cursor does nothing,
     * and any exception is logged. Try-with-resources closes the cursor.
     */
    public void removeDownloadByFileId(String fileId) {
        try (Cursor cursor = context.getContentResolver().query(FileTable.getFileUri(fileId),
                ListQueries.FileColumns.fileColumns,
                null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                // column 6 holds the download id
                long downloadId = cursor.getLong(6);
                deleteDownload(downloadId);
            }
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    /**
     * Same steps as removeDownloadByFileId, but against the item file table and the item file
     * columns, again reading the download id at index 6.
     */
    public void removeDownloadByItemFileId(String fileId) {
        try (Cursor cursor = context.getContentResolver().query(ItemFileTable.getFileUri(fileId),
                ListQueries.ItemFileColumns.itemFileColumns,
                null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                // column 6 holds the download id
                long downloadId = cursor.getLong(6);
                deleteDownload(downloadId);
            }
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    private void deleteDownload(long downloadId) {
        // A download id of 0 is skipped without calling DownloadManager.
        if (downloadId != 0) {
            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
            // With no downloaded file, the DownloadManager entry is removed directly; otherwise it
            // is removed only when the content delete reports at least one row.
            if (uri == null) {
                downloadManager.remove(downloadId);
            } else if (context.getContentResolver().delete(uri, null, null) > 0) {
                downloadManager.remove(downloadId);
            }
        }
    }

    /**
     * Returns the ids in query order. If the query or a read throws, the error is logged and the
     * ids gathered so far are returned, so the list may be partial or empty but is never null.
     */
    private List<Long> findDownloadIds(int status) {
        List<Long> downloadIds = new ArrayList<>();
        DownloadManager.Query query = new DownloadManager.Query();
        // 1 selects downloads that have not succeeded, any other value the successful ones
        if (status == 1) {
            // The status constants are bit flags, so combining them with OR builds one mask that
            // matches any of the four states.
            query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING
                    | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_FAILED);
        } else {
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        }

        Cursor cursor = null;

        try {
            cursor = downloadManager.query(query);
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
                downloadIds.add(cursor.getLong(columnIndex));
            }
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                // Closing the cursor in finally releases it even when reading it threw.
                cursor.close();
            }
        }
        return downloadIds;
    }
}
