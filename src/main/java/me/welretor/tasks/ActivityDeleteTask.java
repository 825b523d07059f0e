/*
 * Deletes one activity row and one activity group row off the main thread. It then tells observers
 * of the current user's group URI to reload.
 */
package me.welretor.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.db.provider.ActivityGroupTable;
import me.welretor.db.provider.ActivityTable;

public class ActivityDeleteTask extends AsyncTask<Void, Void, Void> {

    private String activityId, activityGroupId;

    public ActivityDeleteTask(String activityId, String activityGroupId) {
        this.activityId = activityId;
        this.activityGroupId = activityGroupId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Uses the application instance rather than a caller's context, so the task holds no
        // reference to a screen while it runs.
        Context context = WelreTorApplication.getInstance();
        ContentResolver cr = context.getContentResolver();
        cr.delete(ActivityTable.activityUri, "activity_id = ?", new String[]{activityId});
        cr.delete(ActivityGroupTable.contentUri, "activity_group_id = ?", new String[]{activityGroupId});
        Uri groupUri = ActivityGroupTable.userUri(AppPreferences.getUserId(context));
        // The notification comes after both deletes, so an observer that re-queries sees neither
        // row.
        context.getContentResolver().notifyChange(groupUri, null);
        return null;
    }
}
