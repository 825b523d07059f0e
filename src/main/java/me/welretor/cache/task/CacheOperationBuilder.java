/*
 * Turns downloaded models into batches of ContentProviderOperations for the provider tables:
 * activities and activity groups, leads with their users, item ratings, session showups, booths,
 * polls, rooms with their members, messages and channel blocked users. The methods only build
 * lists and write nothing; the caller applies them. Operations are added in write order, for
 * example a user before the activity that names it, or a rating delete before the new ratings.
 * Several methods leave the row values to the models' own buildOperations or toContentValues.
 */
package me.welretor.cache.task;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.room.ChannelBlockedUser;
import me.welretor.api.model.v2.room.Message2;
import me.welretor.api.model.v2.room.Room;
import me.welretor.api.model.v2.room.RoomUser;
import me.welretor.db.provider.ActivityGroupTable;
import me.welretor.db.provider.ActivityTable;
import me.welretor.db.provider.ItemRatingsTable;
import me.welretor.db.provider.LeadTable;
import me.welretor.db.provider.ShowupTable;
import me.welretor.db.provider.UsersTable;
import me.welretor.image.ImageUtils;
import me.welretor.model.Booth;
import me.welretor.model.ItemRating;
import me.welretor.model.Lead;
import me.welretor.model.LeadUser;
import me.welretor.model.Poll;
import me.welretor.model.SessionAttendee;
import me.welretor.model.UserProfile;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.ActivityGroup;
import me.welretor.model.activityfeed.FeedType;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class CacheOperationBuilder {

    private static final String TAG = ClassNames.getClassName(CacheOperationBuilder.class);
    /**
     * Shared Gson from ImageUtils, passed to Activity2.toContentValues.
     */
    private static com.google.gson.Gson gson = ImageUtils.createGson();

    /**
     * A deleted activity gives one delete by activity id; otherwise the result is an optional user
     * insert followed by the activity insert.
     */
    public List<ContentProviderOperation> activityOperations(Activity2 activity2) {
        List<ContentProviderOperation> arrayList = new ArrayList();
        try {
            if (activity2.isDeleted()) {
                arrayList.add(ContentProviderOperation.newDelete(ActivityTable.CONTENT_URI).withSelection("activity.activity_id = ?", new String[]{activity2.getActivityId()}).build());
            } else {
                if (activity2.getUser() != null) {
                    // The user row is inserted at the user's by-id URI before the activity row.
                    arrayList.add(ContentProviderOperation.newInsert(UsersTable.byIdUri(activity2.getUser().getId())).withValues(UserProfile.toContentValuesWithCompletion(activity2.getUser(), false)).build());
                }
                // An activity without a group uses its own id as the group; for example, activity
                // "a1" with no group is stored in group "a1".
                if (activity2.getGroupId() == null) {
                    activity2.setGroupId(activity2.getActivityId());
                }
                arrayList.add(ContentProviderOperation.newInsert(ActivityTable.CONTENT_URI).withValues(activity2.toContentValues(gson)).build());
            }
        } catch (Exception e) {
            // Any exception is logged and the operations built so far are returned, so the list
            // may be empty or hold only the user insert.
            Logger.error(TAG, e.getMessage(), e);
        }
        return arrayList;
    }

    public List<ContentProviderOperation> activityOperations(List<Activity2> list, String str) throws IOException {
        List<ContentProviderOperation> arrayList = new ArrayList();
        for (Activity2 activity2 : list) {
            // Each activity's group is overwritten with str before building; if str is null, the
            // single-activity overload falls back to the activity's own id.
            activity2.setGroupId(str);
            arrayList.addAll(activityOperations(activity2));
        }
        return arrayList;
    }

    public List<ContentProviderOperation> activityGroupOperations(List<ActivityGroup> list, String str) throws IOException {
        List<ContentProviderOperation> arrayList = new ArrayList();
        for (ActivityGroup activityGroup : list) {
            // A group with no activities, or whose first activity has an unknown feed type,
            // produces no operations.
            if (!activityGroup.getActivities().isEmpty() && !isUnknownFeed(activityGroup)) {
                String groupId = activityGroup.getGroupId();
                // A blank group id falls back to str.
                if (org.apache.commons.lang3.StringUtils.isBlank(groupId)) {
                    groupId = str;
                }
                if (activityGroup.isDeleted()) {
                    arrayList.add(ContentProviderOperation.newDelete(ActivityGroupTable.CONTENT_URI).withSelection("activity_group.activity_group_id=?", new String[]{groupId}).build());
                } else {
                    // The insert builds its values from str, not from the resolved groupId.
                    arrayList.add(ContentProviderOperation.newInsert(ActivityGroupTable.CONTENT_URI).withValues(activityGroup.toContentValues(str)).build());
                }
                // The group's activities are built even when the group itself is deleted, all
                // under the resolved groupId.
                arrayList.addAll(activityOperations(activityGroup.getActivities(), groupId));
            }
        }
        return arrayList;
    }

    /**
     * Inserts each lead; a lead whose user has a non-blank id also gets a user write before it.
     * map holds existing user rows keyed by user id.
     */
    public List<ContentProviderOperation> buildOperations(List<Lead> list, Map<String, ContentValues> map) throws IOException {
        List<ContentProviderOperation> arrayList = new ArrayList();
        for (Lead lead : list) {
            if (lead.getLeadUser() != null && org.apache.commons.lang3.StringUtils.isNotBlank(lead.getLeadUser().getId())) {
                LeadUser leadUser = lead.getLeadUser();
                ContentValues contentValues = map.get(leadUser.getId());
                ContentProviderOperation build;
                ContentValues contentValues2 = LeadUser.toContentValues(leadUser);
                // With no existing row, the lead user is inserted. Otherwise its values are laid
                // over the existing ones, so existing values survive only for keys the lead user
                // lacks, and the row is updated by user_id. The map's ContentValues object is
                // changed in place.
                if (contentValues == null) {
                    build = ContentProviderOperation.newInsert(UsersTable.CONTENT_URI).withValues(contentValues2).build();
                } else {
                    contentValues.putAll(contentValues2);
                    build = ContentProviderOperation.newUpdate(UsersTable.CONTENT_URI).withValues(contentValues)
                            .withSelection("user_id = ?", new String[]{leadUser.getId()}).build();
                }
                arrayList.add(build);
            }
            // Leads are marked synced and not syncing before they are converted; leads without a
            // usable user are still inserted.
            lead.setSynced(true);
            lead.setSyncing(false);
            arrayList.add(ContentProviderOperation.newInsert(LeadTable.CONTENT_URI).withValues(Lead.toContentValues(lead)).build());
        }
        return arrayList;
    }

    public List<ContentProviderOperation> buildOperations(List<ItemRating> list) throws IOException {
        List<ContentProviderOperation> arrayList = new ArrayList();
        // Returns null, not an empty list, for null or empty input.
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Only the first rating's target has its stored ratings deleted before the inserts.
        arrayList.add(ContentProviderOperation.newDelete(ItemRatingsTable.getItemUri(list.get(0).getTarget().getId())).build());
        for (ItemRating itemRating : list) {
            arrayList.add(ContentProviderOperation.newInsert(ItemRatingsTable.CONTENT_URI).withValues(itemRating.toContentValues()).build());
            // Each rating's source user is inserted right after the rating.
            arrayList.add(ContentProviderOperation.newInsert(UsersTable.CONTENT_URI).withValues(UserProfile.toContentValues(itemRating.getSource())).build());
        }
        return arrayList;
    }

    public List<ContentProviderOperation> showUpOperations(List<SessionAttendee> list) throws IOException {
        List<ContentProviderOperation> arrayList = new ArrayList();
        for (SessionAttendee sessionAttendee : list) {
            arrayList.add(ContentProviderOperation.newInsert(ShowupTable.CONTENT_URI).withValues(sessionAttendee.toContentValues()).build());
        }
        return arrayList;
    }

    public List<ContentProviderOperation> buildBoothOperations(List<Booth> list) throws IOException {
        List<ContentProviderOperation> arrayList = new ArrayList();
        for (Booth booth : list) {
            arrayList.addAll(booth.buildOperations());
        }
        return arrayList;
    }

    public List<ContentProviderOperation> pollListOperations(List<Poll> list) throws IOException {
        List<ContentProviderOperation> arrayList = new ArrayList();
        for (Poll poll : list) {
            arrayList.addAll(pollOperations(poll));
        }
        return arrayList;
    }

    public List<ContentProviderOperation> pollOperations(Poll poll) throws IOException {
        List<ContentProviderOperation> arrayList = new ArrayList();
        arrayList.addAll(poll.buildOperations());
        return arrayList;
    }

    /**
     * Room rows come first, then each member gets a RoomUser row, except the current user. For
     * example, members [me, u1, u2] in room "5" give RoomUser rows (5, u1) and (5, u2).
     */
    public List<ContentProviderOperation> roomOperations(List<Room> rooms) throws IOException {
        List<ContentProviderOperation> arrayList = new ArrayList();
        String myId = AppPreferences.getUserId(WelreTorApplication.getInstance());
        for (Room room : rooms) {
            arrayList.addAll(room.buildOperations());
            List<String> groupIds = room.getMembers();
            // Room ids must parse as int; a NumberFormatException escapes and ends the whole
            // batch.
            int channelId = Integer.parseInt(room.getId());
            // A room without a member list still keeps its own operations, because they were added
            // above.
            if (groupIds == null) {
                continue;
            }
            for (String userId : groupIds) {
                if (!userId.equals(myId)) {
                    arrayList.addAll(new RoomUser(channelId, userId).buildOperations());
                }
            }
        }
        return arrayList;
    }

    public List<ContentProviderOperation> messageOperations(List<Message2> messages) throws IOException {
        List<ContentProviderOperation> arrayList = new ArrayList();
        for (Message2 message : messages) {
            arrayList.addAll(message.buildOperations());
        }
        return arrayList;
    }

    public List<ContentProviderOperation> buildChannelBlockedUserOperations(List<ChannelBlockedUser> blockedUsers) throws IOException {
        List<ContentProviderOperation> arrayList = new ArrayList();
        for (ChannelBlockedUser channelBlockedUser : blockedUsers) {
            arrayList.addAll(channelBlockedUser.buildOperations());
        }
        return arrayList;
    }

    /**
     * Only the first activity's feed type is checked; a null or empty list counts as known.
     */
    protected boolean isUnknownFeed(ActivityGroup activityGroup) {
        return activityGroup.getActivities() != null && !activityGroup.getActivities().isEmpty() && ((Activity2) activityGroup.getActivities().get(0)).getFeedType() == FeedType.UNKNOWN;
    }

}
