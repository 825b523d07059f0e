package me.welretor.notifications;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.db.provider.NotificationTable;
import me.welretor.events.CountEvent;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.ClassNames;

import org.greenrobot.eventbus.EventBus;

/**
 * Marks notifications hidden both remotely and in the local table, and publishes the unread count
 * as a CountEvent.
 */
public class NotificationsManager implements LoaderManager.LoaderCallbacks<Cursor>{


    private static final String TAG = ClassNames.getClassName(NotificationsManager.class);

    private FragmentActivity fragment;

    public NotificationsManager(FragmentActivity fragment) {
        this.fragment = fragment;
    }

    public void refreshCount(){
        if(fragment != null){
            // Loader 128 queries the count URI, and onLoadFinished posts the result.
            LoaderManager.getInstance(fragment).restartLoader(128, null, this);
        }
    }

    public void hideNotification(String notificationId) {
        // Called on the caller's thread before the local update is queued.
        ApiFacade.removeData(notificationId);

        //perform this on a background thread
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... notificationIds) {
                String notificationId = notificationIds[0];
                ContentValues cv = new ContentValues();
                // Rows are flagged hidden rather than deleted. Any loader on this URI will reload
                // and drop them if it filters on the flag.
                cv.put("notification_is_hidden", 1);
                WelreTorApplication
                        .getInstance()
                        .getContentResolver()
                        .update(NotificationTable.CONTENT_URI, cv, "notification_id= ?", new String[]{notificationId});
                return null;
            }
        }.execute(notificationId);
    }

    public void hideAll() {
        ApiFacade.clearAllData();

        //perform this on a background thread
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                ContentValues cv = new ContentValues();
                cv.put("notification_is_hidden", 1);
                WelreTorApplication.getInstance()
                        .getContentResolver()
                        .update(NotificationTable.CONTENT_URI, cv, null, null);
                return null;
            }
        }.execute();
    }

    @Override
    public CursorLoader onCreateLoader(int id, Bundle args) {

        if(id == 127){

            return new CursorLoader(fragment, NotificationTable.CONTENT_URI, ListQueries.NotificationColumns.notificationColumns, null, null, "notification_updated DESC");

        }else if(id == 128){

            return new CursorLoader(fragment, NotificationTable.CONTENT_URI_COUNT, new String[]{"notification_count"},null,null,null);

        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // List results for 127 are ignored here because the list fragment runs its own loader.
        if(loader.getId() == 127){
            return;
        }else if(loader.getId() == 128){
            // An empty count cursor posts nothing, so the last sticky count remains in effect.
            if(cursor.moveToFirst()){
                int count = cursor.getInt(cursor.getColumnIndex("notification_count"));
                EventBus.getDefault().postSticky(new CountEvent(count));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
