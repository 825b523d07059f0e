/*
 * Processes a fetched activity feed on one shared background thread. Every activity is marked as
 * shown on the default feed, and groups are sorted newest first. The first group not already
 * stored locally is found, and groups whose lead activity matches the cached copy are removed. The
 * result is posted to the main thread, where it is either handed to the cache or reported to the
 * receiver as a flag plus that first new group id. Comparison runs through a private in-memory
 * database that is filled and emptied on each pass.
 */
package me.welretor.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.cache.task.CacheExecutor;
import me.welretor.cache.task.CacheRequest;
import me.welretor.cache.task.ListCacheTask;
import me.welretor.db.dao.ActivityFeedDao;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.provider.ActivityGroupTable;
import me.welretor.db.provider.ActivityTable;
import me.welretor.db.provider.UsersTable;
import me.welretor.image.ImageUtils;
import me.welretor.model.BaseModel;
import me.welretor.model.UserProfile;
import me.welretor.model.activityfeed.ActivityGroup;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.ui.activityfeed.ActivityFeedFragment;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.ApiUtils;
import me.welretor.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

class ActivityFeedLoader extends CacheRequest<List<ActivityGroup>> {

    /**
     * One shared Gson instance maps activity rows both when writing to and when reading from the
     * in-memory database and the main store.
     */
    private static final Gson gson = ImageUtils.createGson();

    private CacheExecutor cache;
    /**
     * Set by processResponse to the id of the first group, newest first, that is neither stored
     * locally nor feed-sorted. It stays null when no stored groups exist from the earliest date
     * onward, or when every group is known or sorted.
     */
    private String firstNewItemId = null;
    private boolean persist;

    /**
     * A single thread shared by all loaders, so dedup passes run one at a time in submission order
     * and never use the in-memory database concurrently.
     */
    private static ExecutorService dedupExecutor = Executors.newSingleThreadExecutor(ActivityFeedLoader::newDedupThread);

    private static Thread newDedupThread(Runnable r) {
        return new Thread(r, "activity-feed-dedup-thread");
    }

    ActivityFeedLoader(ResultReceiver receiver, CompletionListener completionListener, CacheExecutor cache, boolean persist) {
        super(receiver, completionListener);
        this.cache = cache;
        this.persist = persist;
    }

    /**
     * True once a first new group id has been found. This is the flag placed in the result
     * bundles.
     */
    private boolean sendEmpty() {
        return firstNewItemId != null;
    }

    @Override
    protected void onSuccess(ApiResponse<List<ActivityGroup>> response) {
        // Records the default feed type before the base class handles the response.
        AppPreferences.setFeedType(WelreTorApplication.getInstance(), ActivityFeedFragment.FeedType.DEFAULT);
        super.onSuccess(response);
    }

    /**
     * Sends result code 3 under the NEW_ITEMS_RETURNED key. The flag is false and the id is null
     * unless processResponse has already found a new group.
     */
    @Override
    public void sendNoNewItems() {
        if(receiver == null) {
            return;
        }
        Bundle resultData = new Bundle();
        resultData.putBoolean("NEW_ITEMS_RETURNED", sendEmpty());
        resultData.putString("FIRST_NEW_ITEM_ID", firstNewItemId);
        receiver.send(3, resultData);
    }

    private List<ActivityGroup> dedupItems(List<ActivityGroup> items) {
        Logger.info("running dedup on activity feed items");

        // Relies on the list being non-empty and sorted newest first, as processResponse ensures.
        // Index 0 is therefore the latest update time and the last index the oldest, which bound
        // the cache query.
        long latestTime = items.get(0).getUpdated().getTime();
        long oldestTime = items.get(items.size() - 1).getUpdated().getTime();

        // stick the items into the in-memory table
        Map<String, Activity2> persistedItems = persistItems(items);
        // load the items that are currently cached
        Map<String, Activity2> cachedItems = loadItemsInRange(latestTime, oldestTime);


        List<ActivityGroup> results = new ArrayList<>();

        // Result order follows the input order, so the newest-first sort is preserved.
        for(ActivityGroup group : items) {
            // items from the "sorted" sections are kept without comparison
            if(group.isFeedSorted()) {
                results.add(group);
                continue;
            }

            // Groups with no activities are dropped here. Feed-sorted groups were already kept
            // above, even when empty.
            if(group.getActivities() == null || group.getActivities().isEmpty()) {
                continue;
            }
            // Only a group's first activity is compared. Any further activities do not affect
            // whether the group is kept.
            String activityId = group.getActivities().get(0).getActivityId();
            Activity2 activity = persistedItems.get(activityId);
            // persistItems returns copies keyed by server id. If its write failed, nothing is read
            // back and every unsorted group is dropped here.
            if(activity != null) {
                Activity2 cached = cachedItems.get(activity.getActivityId());
                // check if the cached item is different than the new item
                if(!activity.equals(cached) || !group.getUpdated().equals(cached.getUpdated())) {
                    // Kept when the activity differs from its cached copy, or when the group's
                    // update time differs from the cached one. With no cached copy, equals(null)
                    // is false and the group is kept. Because of short-circuiting,
                    // cached.getUpdated is evaluated only when equals returned true, that is, when
                    // cached is not null.
                    results.add(group);
                }
            }
        }


        return results;
    }

    /**
     * Changes the response's own list in place and returns that same list, so later steps work on
     * the response objects.
     */
    private List<ActivityGroup> markAllChildren(ApiResponse<List<ActivityGroup>> response) {
        List<ActivityGroup> value = response.getValue();
        for(ActivityGroup g : value) {
            List<Activity2> activities = g.getActivities();
            if(activities == null || activities.isEmpty()) {
                continue;
            }
            for(Activity2 a : activities) {
                a.setShownOnDefaultFeed(true);
            }

        }
        return value;
    }

    /**
     * Sends result code 3 with only EMPTY_LIST set to true. No new-item flag or id is included.
     */
    private void sendEmptyResult() {
        if(receiver != null) {
            Bundle resultData = new Bundle();
            resultData.putBoolean("EMPTY_LIST", true);
            receiver.send(3, resultData);
        }
    }

    @Override
    protected void onSuccess2(ApiResponse<List<ActivityGroup>> response) {

        // An absent or empty response is answered on the calling thread and never reaches the
        // dedup thread.
        if(response == null || response.getValue() == null || response.getValue().isEmpty()) {
            sendEmptyResult();
            return;
        }

        // All database work below happens on the dedup thread, using the response object handed
        // over here.
        dedupExecutor.execute(()->processResponse(response));

    }

    private void processResponse(ApiResponse response) {
        List<ActivityGroup> result = markAllChildren(response);

        ApiUtils.updateLastSeenTime(result, ActivityFeedFragment.FeedType.DEFAULT);

        // Reversing the updated comparator puts the newest group at index 0. The new-item search
        // and dedupItems both rely on that order.
        Collections.sort(result, Collections.reverseOrder(new BaseModel.UpdatedComparator()));


        // Uses the older of two times: the list's oldest update and the oldest stored copy of
        // these same groups. loadItemsSince then covers every stored version the incoming groups
        // could match.
        Date earliest = findEarliestUpdate(result);
        List<ActivityGroup> oldGroups = loadItemsSince(earliest);

        // With no stored groups from that date onward, firstNewItemId stays null and nothing is
        // reported as new.
        if(!oldGroups.isEmpty()) {
            int i = 0;
            Set<String> ids = new HashSet<>();

            for(ActivityGroup old : oldGroups) {
                ids.add(old.getId());
            }
            for(; i < result.size(); i++) {
                ActivityGroup top = result.get(i);
                String topId = top.getId();
                // Walks newest first and stops at the first group whose id is not stored and which
                // is not feed-sorted. For example, stored ids {a, b} and result [a, c, b] give c.
                if(!(ids.contains(topId) || top.isFeedSorted())) {
                    firstNewItemId = topId;
                    break;
                }
            }
        }

        List<ActivityGroup> finalResults = dedupItems(result);

        // The result is posted back to the main looper, so the cache and receiver are only called
        // from the main thread.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(() -> deliverResult(finalResults));
    }

    private void deliverResult(List result) {
        // Dedup may remove every group even when the response was non-empty. That case is reported
        // as an empty list.
        if(result.isEmpty()) {
            sendEmptyResult();
            return;
        }

        // Only persist activities when this loader was asked to
        if(persist) {
            // When persisting, this loader is passed to the cache as the callback, and no new-item
            // bundle is sent from here.
            cache.submit(new ListCacheTask(new ActivityFeedDao(), result, new Object[]{null}), this);
        } else if(receiver != null) {
            Bundle resultData = new Bundle();
            // This bundle uses the NEW_ITEMS_AVAILABLE key, while sendNoNewItems uses
            // NEW_ITEMS_RETURNED. The receiver tells the two apart by key, since both use result
            // code 3.
            resultData.putBoolean("NEW_ITEMS_AVAILABLE", sendEmpty());
            resultData.putString("FIRST_NEW_ITEM_ID", firstNewItemId);
            receiver.send(3, resultData);
        }
    }

    /**
     * Starts from the last group's update time, which is the oldest after sorting. It moves that
     * time back if a stored row with one of these group ids is older. A query error is logged and
     * leaves the list's own value in place.
     */
    private static Date findEarliestUpdate(List<ActivityGroup> groups) {

        if(groups.isEmpty()) {
            // Protects the index below. processResponse never calls this with an empty list.
            throw new IllegalStateException("groups should not be empty!");
        }

        Date result = groups.get(groups.size() - 1).getUpdated();

        StringBuilder ids = new StringBuilder();

        String[] whereArgs = new String[groups.size()];

        // Builds one placeholder per group, paired in order with its group id. For example, three
        // groups give "?,?,?" and three arguments.
        for (int i = 0; i < groups.size(); i++) {
            whereArgs[i] = groups.get(i).getGroupId();
            ids.append("?");
            if (i < groups.size() - 1) {
                ids.append(",");
            }
        }

        String selection = String.format("activity_group.activity_group_id IN (%s)", ids.toString());

        // Sorted by updated ascending, so the first row is the oldest. Column 5 of the projection
        // is read as a millisecond timestamp.
        try (Cursor cursor = WelreTorApplication.getInstance().getContentResolver().query(ActivityGroupTable.contentUri, ListQueries.ActivityGroupColumns.activityGroupColumns, selection, whereArgs, "updated ASC")) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Date earliest = new Date(cursor.getLong(5));
                    if(earliest.before(result)) {
                        result = earliest;
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn("Error getting all item ids: " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Returns stored groups updated at or after the given time, newest first. A query error is
     * logged and returns whatever rows were read, possibly none.
     */
    private static List<ActivityGroup> loadItemsSince(Date date) {
        List<ActivityGroup> result = new ArrayList<>();

        String selection = "activity_group.updated >= ?";
        String[] whereArgs = {Long.toString(date.getTime())};

        try (Cursor cursor = WelreTorApplication.getInstance().getContentResolver().query(ActivityGroupTable.contentUri, ListQueries.ActivityGroupColumns.activityGroupColumns, selection, whereArgs, "updated DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(new ActivityGroup(cursor));
                }
            }
        } catch (Exception e) {
            Logger.warn("Error getting all item ids: " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Writes each group's lead activity, plus its source user, into the in-memory database under a
     * fresh random id. It reads them back through the standard activity query so they are mapped
     * exactly like cached rows. It then restores the server ids on both the copies and the
     * callers' objects and empties all three tables. Returns the read-back copies keyed by server
     * id.
     */
    private static Map<String, Activity2> persistItems(List<ActivityGroup> groups) {
        Map<String, Activity2> result = new HashMap<>();

        Map<String, String> updatedActivityIds = new HashMap<>(groups.size());
        Map<String, Long> activityIdToUpdated = new HashMap<>(groups.size());

        SQLiteDatabase db = ActivityFeedDbHelper.getInstance(WelreTorApplication.getInstance()).getDatabase();

        try {
            db.beginTransaction();
            for (ActivityGroup g : groups) {

                if (g.getActivities() == null || g.getActivities().isEmpty()) {
                    continue;
                }
                Activity2 originalActivity = g.getActivities().get(0);

                // Each group gets its own row, even when server ids repeat. This map from new id
                // to server id is what later reverses the swap.
                String newId = UUID.randomUUID().toString();
                updatedActivityIds.put(newId, originalActivity.getActivityId());

                if (originalActivity.getUpdated() != null) {
                    // Keyed by server id. The read-back loop uses it to restore each copy's update
                    // time.
                    activityIdToUpdated.put(originalActivity.getActivityId(), originalActivity.getUpdated().getTime());
                }
                originalActivity.setActivityId(newId);
                originalActivity.setActivityGroupId(newId);
                UserProfile source = originalActivity.getSource();
                if (source != null) {
                    // insertOrThrow jumps to the catch on failure. The transaction then ends
                    // without being marked successful, so nothing written in this call is kept.
                    db.insertOrThrow("user", null, UserProfile.toContentValuesWithCompletion(source, false));
                }

                if(originalActivity.getActivityGroupId() == null) {
                    originalActivity.setActivityGroupId(originalActivity.getActivityId());
                }
                // CONFLICT_REPLACE overwrites any existing row that has the same key.
                db.insertWithOnConflict("activity", null, originalActivity.toContentValues(gson), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // One placeholder per temporary id, joined with commas to fill the IN clause.
        String[] values = new String[updatedActivityIds.keySet().size()];
        Arrays.fill(values, "?");
        String whereIn = org.apache.commons.lang3.StringUtils.join(values, ",");

        String[] idsArray = updatedActivityIds.keySet().toArray(new String[]{});

        Cursor cursor = DDProvider.queryActivityFeed(db, ListQueries.ActivityColumns.activityColumns, "activity_id in (" + whereIn + ")", idsArray, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // we need to make sure to update the activityId back to the main server id
                Activity2 activity = new Activity2(cursor, gson);

                // Rows come back under their temporary id, which is mapped here to the server id.
                String newId = updatedActivityIds.get(activity.getActivityId());
                activity.setActivityId(newId);
                activity.setActivityGroupId(newId);

                // Looked up by server id, matching how activityIdToUpdated was filled. Activities
                // with no update time keep whatever the row mapping produced.
                Long updatedDate = activityIdToUpdated.get(newId);
                if(updatedDate != null) {
                    activity.setUpdated(new Date(updatedDate));
                }
                result.put(newId, activity);
            }
            cursor.close();
        }

        // go through each group and correct the activityId
        for (ActivityGroup g : groups) {
            if (g.getActivities() == null || g.getActivities().isEmpty()) {
                continue;
            }
            Activity2 activity = g.getActivities().get(0);
            // The insert loop changed these objects' ids. Without this step the returned groups
            // would keep the random ids.
            String newId = updatedActivityIds.get(activity.getActivityId());
            activity.setActivityId(newId);
            activity.setActivityGroupId(newId);
        }

        // Emptied after every pass so the next call compares only its own items.
        db.delete("activity_group", null, null);
        db.delete("activity", null, null);
        db.delete("user", null, null);

        return result;
    }

    /**
     * Reads activities from the main store updated between oldest and latest, inclusive, keyed by
     * activity id. A later row with the same id replaces an earlier one.
     */
    private static Map<String, Activity2> loadItemsInRange(long latest, long oldest) {
        Map<String, Activity2> result = new HashMap<>();
        // Copies the standard projection with one extra slot. The updated column is appended so
        // each copy can get its stored update time.
        String[] columns = Arrays.copyOf(ListQueries.ActivityColumns.activityColumns, ListQueries.ActivityColumns.activityColumns.length + 1);

        columns[columns.length - 1] = "updated";
        String selection = "updated <= ? AND updated >= ?";
        String[] selectionArgs = {Long.toString(latest), Long.toString(oldest)};
        Cursor cursor = WelreTorApplication.getInstance().getContentResolver().query(ActivityTable.newActivityUri, columns, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Activity2 activity = new Activity2(cursor, gson);
                Date updated = new Date(cursor.getLong(cursor.getColumnIndex("updated")));
                activity.setUpdated(updated);
                result.put(activity.getActivityId(), activity);

            }
            cursor.close();
        }

        return result;
    }

    /**
     * Helper for the in-memory database that persistItems fills and empties.
     */
    private static class ActivityFeedDbHelper extends SQLiteOpenHelper {

        @SuppressLint("StaticFieldLeak")
        private static ActivityFeedDbHelper instance;

        /**
         * Created on first call. Later calls ignore their context argument.
         */
        static ActivityFeedDbHelper getInstance(Context context) {
            if(instance == null) {
                instance = new ActivityFeedDbHelper(context);
            }
            return instance;
        }

        private ActivityFeedDbHelper(Context context) {
            // A null name gives an in-memory database, and a null factory uses the default cursor
            // factory. Version 1 is passed to the base class.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        SQLiteDatabase getDatabase() {
            return getWritableDatabase((char[])null);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops all three tables and recreates them empty.
            if (newVersion != oldVersion) {
                dropTables(db);
                createTables(db);
            }
        }

        private void createTables(SQLiteDatabase db) {
            ActivityGroupTable.create(db);
            ActivityTable.create(db);
            UsersTable.create(db);
        }

        private void dropTables(SQLiteDatabase db) {
            ActivityGroupTable.drop(db);
            ActivityTable.drop(db);
            UsersTable.drop(db);
        }
    }

}
