/*
 * Applies a server user dump to local storage. Each kind of user action becomes an insert or a
 * delete on the user-sync table, and notification, user and showup rows are added as inserts. All
 * of these are applied as one content provider batch. Afterwards the newest updated date across
 * the dump's lists is saved as the current user's last sync, survey responses are cached if
 * present, and the update scheduler is marked. Poll answers bypass the batch and go straight into
 * CacheManager while the operations are being built.
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.services.UpdateScheduler;
import me.welretor.cache.CacheManager;
import me.welretor.cache.ContentCacheSyncer;
import me.welretor.db.provider.NotificationTable;
import me.welretor.db.provider.ShowupTable;
import me.welretor.db.provider.UserSyncTable;
import me.welretor.db.provider.UsersTable;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.BaseModel;
import me.welretor.model.CheckIn;
import me.welretor.model.ItemFavorite;
import me.welretor.model.ItemRating;
import me.welretor.model.Notification2;
import me.welretor.model.PollResponse;
import me.welretor.model.QuestionItemMapping;
import me.welretor.model.SessionAttendee;
import me.welretor.model.UserActionType;
import me.welretor.model.UserDump;
import me.welretor.model.UserProfile;
import me.welretor.model.UserResponse;

public class UserDumpDao extends BaseDao {
    /**
     * Shared Gson used to serialize each rating into the metadata column.
     */
    private static Gson gson = ImageUtils.createGson();

    @Override
    public void sync(Context context, BaseModel baseModel, Object... params) throws Exception {
        // The cast throws ClassCastException for any other model type.
        UserDump userDump = (UserDump) baseModel;
        ArrayList<ContentProviderOperation> ops = buildOperations(userDump);
        // The batch is applied before the sync date is saved, so if applyBatch throws, the stored
        // date stays unchanged.
        context.getContentResolver().applyBatch(context.getString(R.string.provider_authority), ops);
        saveLastSync(AppPreferences.getUserId(context), userDump);

        // Response caching runs only when the dump carries a survey-response list.
        if (userDump.getSurveyQuestionResponses() != null) {
            updateCache(context, userDump);
        }

        // Reached only if every earlier step succeeds, because any exception skips it.
        UpdateScheduler.markUpdated(UpdateScheduler.UpdateType.USER_DUMP);
    }

    @Override
    public String getName() {
        return "UserDump";
    }

    private void updateCache(Context context, UserDump userDump) {
        // Cache the responses
        ContentCacheSyncer cacheSyncer = new ContentCacheSyncer(userDump);
        // sync runs before flush.
        cacheSyncer.sync(context);
        cacheSyncer.flush();
    }

    /**
     * Every list getter is iterated without a null check, so each list must be non-null.
     * Operations are added in list order, and each notification insert precedes the insert of its
     * source user.
     */
    private ArrayList<ContentProviderOperation> buildOperations(final UserDump userDump) {
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        for (CheckIn checkIn : userDump.getLikes()) {
            ops.add(buildOperation(checkIn.getId(), UserActionType.LIKE, checkIn.getCheckInId(), null, checkIn.isDisabled(), null));
        }
        for (UserResponse connection : userDump.getFollowers()) {
            // connection.getUser() is dereferenced, so each follower and following entry must
            // carry a user.
            ops.add(buildOperation(connection.getId(), UserActionType.FOLLOWER, connection.getUser().getId(), null, connection.isDisabled(), null));
        }
        for (UserResponse connection : userDump.getFollowing()) {
            ops.add(buildOperation(connection.getId(), UserActionType.FOLLOWING, connection.getUser().getId(), null, connection.isDisabled(), null));
        }
        for (ItemRating rating : userDump.getRatings()) {
            // Ratings without a target are skipped, and the full rating is stored as JSON
            // metadata.
            if (rating.getTarget() != null) {
                ops.add(buildOperation(rating.getId(), UserActionType.RATING, rating.getTarget().getId(), gson.toJson(rating), rating.isDisabled(), null));
            }
        }
        for (ItemFavorite favorite : userDump.getFavorites()) {
            // Only favorites pass a waitlist flag; every other action type passes null.
            ops.add(buildOperation(favorite.getId(), UserActionType.FAVORITE, favorite.getItem().getId(), null, favorite.isDisabled(), favorite.isWaitlisted()));
        }
        for (Notification2 notification : userDump.getNotifications()) {
            // Notifications are always inserted, whatever their disabled flag. Their source user
            // is inserted with completion set to false.
            ops.add(ContentProviderOperation.newInsert(NotificationTable.CONTENT_URI).withValues(Notification2.toContentValues(notification)).build());
            if (notification.getSource() != null) {
                ops.add(ContentProviderOperation.newInsert(UsersTable.byIdUri(notification.getSource().getId()))
                        .withValues(UserProfile.toContentValuesWithCompletion(notification.getSource(), false))
                        .build());
            }
        }
        for (SessionAttendee showup : userDump.getShowUps()) {
            // A showup without a session is skipped entirely. An enabled showup with a user is
            // also inserted into the showup table.
            if (showup.getSession() != null) {
                ops.add(buildOperation(showup.getId(), UserActionType.SHOWUP, showup.getSession().getId(), null, showup.isDisabled(), null));
                if (!showup.isDisabled() && showup.getUser() != null) {
                    ops.add(ContentProviderOperation.newInsert(ShowupTable.CONTENT_URI).withValues(showup.toContentValues()).build());
                }
            }
        }

        for (QuestionItemMapping questionItemMapping : userDump.getSurveyQuestionResponses()) {
            // Responses without an id are skipped, and the question id serves as the mapping id.
            if (questionItemMapping.getId() != null) {
                ops.add(buildOperation(questionItemMapping.getId(), UserActionType.SURVEY_RESPONSE, questionItemMapping.getQuestionId(), null, questionItemMapping.isDisabled(), null));
            }
        }

        // Add the high level user responses to the cache
        if (!userDump.getPollResponses().isEmpty()) {
            // These cache writes happen while the operations are being built, whether or not the
            // batch later succeeds.
            for (PollResponse response : userDump.getPollResponses()) {
                CacheManager.getInstance().setPollAnswer(response.getPollId(), response.getOptionId());
            }
        }

        return ops;
    }

    /**
     * When shouldDelete is false, returns an insert of the action id, type, mapping id, metadata
     * and waitlist flag. When it is true, returns a delete selected only by type and mapping id.
     * For example, a disabled like on check-in "c1" deletes the rows selected by
     * selectionArgs(LIKE, "c1").
     */
    private ContentProviderOperation buildOperation(String actionId, UserActionType type, String mappingId, String metadata, boolean shouldDelete, Boolean isWaitlisted) {
        if (!shouldDelete) {
            ContentValues cv = new ContentValues();
            cv.put("action_id", actionId);
            // The enum ordinal is stored, so reordering UserActionType changes the meaning of
            // existing rows.
            cv.put("type", type.ordinal());
            cv.put("mapping_id", mappingId);
            cv.put("metadata", metadata);
            // A null Boolean is stored as SQL NULL.
            cv.put("is_waitlisted", isWaitlisted);

            return ContentProviderOperation.newInsert(UserSyncTable.CONTENT_URI).withValues(cv).build();
        }
        else {
            return ContentProviderOperation.newDelete(UserSyncTable.CONTENT_URI)
                    .withSelection(UserSyncTable.selectionClause(), UserSyncTable.selectionArgs(type, mappingId))
                    .build();
        }
    }

    /**
     * The key is "admin/usersync/" followed by the user id. When no entry carries a date, nothing
     * is saved and the previous value remains.
     */
    private void saveLastSync(String userId, final UserDump userDump) {
        Date lastUpdate = getLatestUpdate(userDump);
        if (lastUpdate != null) {
            AppPreferences.saveDate(WelreTorApplication.getInstance().getApplicationContext(), String.format("admin/usersync/%s", userId), lastUpdate);
        }
    }

    /**
     * Sorts each non-empty list with UpdatedComparator and takes the updated date of its last
     * element, skipping null dates. It returns the latest of those dates, or null if there are
     * none. For example, a last like at 10:00 and a last rating at 12:00 give 12:00.
     */
    private Date getLatestUpdate(final UserDump userDump) {
        List<Date> dates = new ArrayList<>();
        List<CheckIn> likes = userDump.getLikes();
        List<UserResponse> followers = userDump.getFollowers();
        List<UserResponse> following = userDump.getFollowing();
        List<ItemRating> ratings = userDump.getRatings();
        List<ItemFavorite> favorites = userDump.getFavorites();
        List<Notification2> notifications = userDump.getNotifications();
        List<SessionAttendee> showups = userDump.getShowUps();
        List<PollResponse> pollResponses = userDump.getPollResponses();
        List<QuestionItemMapping> surveyQuestionResponses = userDump.getSurveyQuestionResponses();

        if (!likes.isEmpty()) {
            // Sorting reorders the dump's own lists in place. The operations were already built in
            // sync, so their order is unaffected.
            Collections.sort(likes, new BaseModel.UpdatedComparator());
            Date recentUpdate = likes.get(likes.size() - 1).getUpdated();
            if (recentUpdate != null) {
                dates.add(recentUpdate);
            }
        }
        if (!followers.isEmpty()) {
            Collections.sort(followers, new BaseModel.UpdatedComparator());
            Date recentUpdate = followers.get(followers.size() - 1).getUpdated();
            if (recentUpdate != null) {
                dates.add(recentUpdate);
            }
        }
        if (!following.isEmpty()) {
            Collections.sort(following, new BaseModel.UpdatedComparator());
            Date recentUpdate = following.get(following.size() - 1).getUpdated();
            if (recentUpdate != null) {
                dates.add(recentUpdate);
            }
        }
        if (!ratings.isEmpty()) {
            Collections.sort(ratings, new BaseModel.UpdatedComparator());
            Date recentUpdate = ratings.get(ratings.size() - 1).getUpdated();
            if (recentUpdate != null) {
                dates.add(recentUpdate);
            }
        }
        if (!favorites.isEmpty()) {
            Collections.sort(favorites, new BaseModel.UpdatedComparator());
            Date recentUpdate = favorites.get(favorites.size() - 1).getUpdated();
            if (recentUpdate != null) {
                dates.add(recentUpdate);
            }
        }
        if (!notifications.isEmpty()) {
            Collections.sort(notifications, new BaseModel.UpdatedComparator());
            Date recentUpdate = notifications.get(notifications.size() - 1).getUpdated();
            if (recentUpdate != null) {
                dates.add(recentUpdate);
            }
        }
        if (!showups.isEmpty()) {
            Collections.sort(showups, new BaseModel.UpdatedComparator());
            Date recentUpdate = showups.get(showups.size() - 1).getUpdated();
            if (recentUpdate != null) {
                dates.add(recentUpdate);
            }
        }
        if (!surveyQuestionResponses.isEmpty()) {
            Collections.sort(surveyQuestionResponses, new BaseModel.UpdatedComparator());
            Date recentUpdate = surveyQuestionResponses.get(surveyQuestionResponses.size() - 1).getUpdated();
            if (recentUpdate != null) {
                dates.add(recentUpdate);
            }
        }
        if (!pollResponses.isEmpty()) {
            Collections.sort(pollResponses, new BaseModel.UpdatedComparator());
            Date recentUpdate = pollResponses.get(pollResponses.size() - 1).getUpdated();
            if (recentUpdate != null) {
                dates.add(recentUpdate);
            }
        }
        if (!dates.isEmpty()) {
            // Dates sort in ascending order, so the last element is the latest.
            Collections.sort(dates);
            return dates.get(dates.size() - 1);
        }

        return null;
    }
}
