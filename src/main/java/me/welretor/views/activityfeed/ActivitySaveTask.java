/*
 * Inserts one feed activity into the local content provider off the main thread and then announces
 * it. It posts an ActivityIdEvent carrying the activity's group id on the default EventBus and
 * notifies observers of the row URI built from the activity id. The constructor keeps only the
 * application context, so the task does not hold on to the caller's context.
 */
package me.welretor.views.activityfeed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import me.welretor.db.provider.ActivityTable;
import me.welretor.image.ImageUtils;
import me.welretor.model.activityfeed.Activity2;

public class ActivitySaveTask extends AsyncTask<Void, Void, Void> {

    @SuppressLint("StaticFieldLeak")
    private Context appContext;
    /**
     * Shared by all tasks and used to serialize the activity into ContentValues.
     */
    private static Gson gson = ImageUtils.createGson();

    private Activity2 activity;

    public ActivitySaveTask(Context context, Activity2 activity) {
        this.appContext = context.getApplicationContext();
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (appContext != null) {
            appContext.getContentResolver().insert(ActivityTable.CONTENT_URI, activity.toContentValues(gson));
            // The event carries the group id, while the change notification below is keyed by the
            // activity's own id.
            EventBus.getDefault().post(new ActivityIdEvent(activity.getActivityGroupId()));
            appContext.getContentResolver().notifyChange(ActivityTable.byIdUri(activity.getActivityId()), null);
        }
        return null;
    }
}
