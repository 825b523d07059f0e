/*
 * Reads and writes offline file records in two provider tables: item files (type 0, item_file_*
 * columns) and list files (type 1, file_* columns). getAllDownloadItems gathers rows not yet
 * downloaded from both tables as FileDto objects. recordDownloadState writes a download id and a
 * downloaded flag to the table matching the type. updateRecordForDownload maps a DownloadManager
 * id back to its row, checking item files first, and marks that row downloaded. Query errors are
 * logged and yield empty results instead of exceptions.
 */
package me.welretor.cache.offlinefile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.provider.FileTable;
import me.welretor.db.provider.ItemFileTable;
import me.welretor.model.ItemFile;
import me.welretor.model.ListFile;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

/**
 * Handles saving downloads and updating status. Provides a download list for processing.
 */

class DownloadRecordStore {

  private static final String          TAG = ClassNames.getClassName(DownloadRecordStore.class);
  private final        ContentResolver resolver;

  DownloadRecordStore(Context context) {
    resolver = context.getContentResolver();
  }

  /**
   * Type 0 writes the item file table and type 1 the list file table; any other type writes
   * nothing. The flag is stored as 1 or 0.
   */
  void recordDownloadState(String id, long downloadId, int type, boolean isDownloaded) {
    if (type == 0) {
      setItemFileDownloaded(id, downloadId, isDownloaded);
    } else if (type == 1) {
      setFileDownloaded(id, downloadId, isDownloaded);
    }
  }

  /**
   * Example: for download 42, if an item file row holds 42, type becomes 0 and
   * setItemFileDownloaded(id, 42, true) runs. If neither table holds 42, nothing is updated.
   */
  void updateRecordForDownload(long downloadId) {
    int type = -1;
    String id = null;
    Cursor cursor = null;
    Cursor fileTypeCursor = null;
    try {
      fileTypeCursor =
          resolver.query(ItemFileTable.getDownloadUri("" + downloadId), new String[]{"item_file_id"}, null, null, null);

      // Only the first matching row is used. The list file table is queried only when no item file
      // row matched.
      if (fileTypeCursor != null && fileTypeCursor.moveToFirst()) {
        id = fileTypeCursor.getString(0);
        type = 0;
      } else {
        cursor = resolver.query(FileTable.getDownloadUri("" + downloadId), new String[]{"file_id"}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
          id = cursor.getString(0);
          type = 1;
        }
      }

      if (id != null) {
        recordDownloadState(id, downloadId, type, true);
      }
    } catch (Exception e) {
      // Errors from the queries or the update are logged here and do not reach the broadcast
      // receiver.
      Logger.logTagged(TAG, e.getMessage(), e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (fileTypeCursor != null) {
        fileTypeCursor.close();
      }
    }
  }


  /**
   * List files come first and item files second, and DownloadFileService enqueues them in that
   * order.
   */
  List<FileDto> getAllDownloadItems() {
    List<FileDto> files = new ArrayList<>();

    files.addAll(getFiles());
    files.addAll(getItemFiles());

    return files;
  }

  private List<FileDto> getItemFiles() {
    List<FileDto> itemFiles = new ArrayList<>();
    Cursor cursor = null;
    try {
      cursor = resolver.query(ItemFileTable.getNotDownloadedUri(),
                              ListQueries.ItemFileColumns.itemFileColumns,
                              null,
                              null,
                              null);
      // A null cursor leaves the list empty.
      if (cursor != null) {
        while (cursor.moveToNext()) {
          ItemFile file = new ItemFile(cursor);
          itemFiles.add(new FileDto(file));
        }
      }
    } catch (Exception e) {
      Logger.logTagged(Logger.DEFAULT_TAG, e.getMessage(), e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return itemFiles;
  }

  private List<FileDto> getFiles() {
    List<FileDto> files = new ArrayList<>();

    Cursor cursor = null;
    try {
      cursor = resolver.query(FileTable.getNotDownloadedUri(), ListQueries.FileColumns.fileColumns, null, null, null);
      // A null cursor leaves the list empty.
      if (cursor != null) {
        while (cursor.moveToNext()) {
          ListFile listFile = new ListFile(cursor);
          files.add(new FileDto(listFile));
        }
      }
    } catch (Exception e) {
      Logger.logTagged(Logger.DEFAULT_TAG, e.getMessage(), e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return files;
  }

  private void setFileDownloaded(String fileId, long downloadId, boolean isDownloaded) {
    ContentValues values = new ContentValues();
    values.put("file_download_id", downloadId);
    values.put("file_is_downloaded", isDownloaded ? 1 : 0);

    // The update matches on file_id. If no row matches, nothing changes and no error is raised.
    resolver.update(FileTable.fileUri, values, "file_id = ?", new String[]{fileId});
  }

  private void setItemFileDownloaded(String fileId, long downloadId, boolean isDownloaded) {
    ContentValues values = new ContentValues();
    values.put("item_file_download_id", downloadId);
    values.put("item_file_is_downloaded", isDownloaded ? 1 : 0);

    resolver.update(ItemFileTable.itemFileUri, values, "item_file_id = ?", new String[]{fileId});
  }
}
