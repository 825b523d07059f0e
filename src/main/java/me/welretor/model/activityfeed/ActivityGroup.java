package me.welretor.model.activityfeed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.welretor.model.BaseModel;
import me.welretor.model.UserProfile;

import org.apache.commons.lang3.StringUtils;

/**
 * A card of the activity feed: one or more activities shown together, with the group's own id
 * and update time. A row of the activity_group table keeps the group without its activities,
 * which are rows of the activity table under the same activity_group_id.
 */
public class ActivityGroup extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("Type")
    private ActivityGroupType groupType;

    @SerializedName("Verb")
    private String verb;

    @SerializedName("ActivityType")
    private FeedType activityType;

    @SerializedName("Component")
    private String component;

    @SerializedName("Activities")
    private List<Activity2> activities;

    @SerializedName("Associations")
    private List<Activity2> associations;

    @SerializedName("IsFeedSorted")
    private boolean feedSorted;

    @SerializedName("IsDeleted")
    private boolean deleted;

    private transient boolean prepared;

    public ActivityGroup() {
    }

    /**
     * Reads a row of ListQueries.ActivityGroupColumns.activityGroupColumns: _id,
     * activity_group_id, activities, type, verb, updated, number_activity_grouped, activity_type,
     * component. The activities are not loaded; see loadActivities.
     */
    public ActivityGroup(Cursor c) {
        // Index 0 (_id), the activities id list and number_activity_grouped are not read. The
        // activities come only from loadActivities.
        id = c.getString(1);
        // type and activity_type are stored as enum names by toContentValues. A blank or unknown
        // stored name reads as the fallback.
        groupType = readEnum(ActivityGroupType.class, c.getString(3), ActivityGroupType.NONE);
        verb = c.getString(4);
        updated = new Date(c.getLong(5));
        activityType = readEnum(FeedType.class, c.getString(7), FeedType.UNKNOWN);
        component = c.getString(8);
        activities = new ArrayList<>();
    }

    private static <E extends Enum<E>> E readEnum(Class<E> type, String name, E fallback) {
        if (StringUtils.isBlank(name)) {
            return fallback;
        }
        try {
            // Locale.US keeps upper-casing independent of the device locale; under a Turkish
            // locale, "i" would not become "I".
            return Enum.valueOf(type, name.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Replaces the activities with the rows of a cursor over ListQueries.ActivityColumns, read
     * from its first row on.
     */
    public void loadActivities(Cursor c, Gson gson) {
        List<Activity2> loaded = new ArrayList<>();
        // Reading starts from the first row whatever the cursor's position. An empty cursor gives
        // an empty list.
        if (c.moveToFirst()) {
            do {
                loaded.add(new Activity2(c, gson));
            } while (c.moveToNext());
        }
        activities = loaded;
        // The new list has not been de-duplicated yet, so prepare must run again.
        prepared = false;
    }

    /**
     * The group's id, which its activities carry as their activity group id.
     */
    public String getGroupId() {
        return id;
    }

    public ActivityGroupType getGroupType() {
        return groupType;
    }

    /**
     * Never null.
     */
    public List<Activity2> getActivities() {
        if (activities == null) {
            activities = new ArrayList<>();
        }
        return activities;
    }

    public List<Activity2> getAssociations() {
        return associations;
    }

    public boolean isFeedSorted() {
        return feedSorted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Gets a target group ready to show: each user is listed once, by the first of their
     * activities.
     */
    public void prepare() {
        Set<String> userIds = new HashSet<>();
        Iterator<Activity2> it = getActivities().iterator();
        while (it.hasNext()) {
            UserProfile source = it.next().getSource();
            // Activities without a source are always kept. For each user id, the first activity in
            // list order stays and later ones are removed. Removal goes through the iterator, so
            // the list returned by getActivities is changed in place.
            if (source != null && !userIds.add(source.getId())) {
                it.remove();
            }
        }
        prepared = true;
    }

    /**
     * Columns of the activity_group table. groupingId names the feed the group belongs to (a
     * user, item or hashtag); with null the column keeps its default "0", the main feed. The
     * activities column lists the activity ids, comma separated.
     */
    public ContentValues toContentValues(String groupingId) {
        ContentValues values = new ContentValues();
        values.put("activity_group_id", id);
        values.put("type", groupType != null ? groupType.name() : null);
        values.put("verb", verb);
        values.put("activity_type", activityType != null ? activityType.name() : null);
        values.put("updated", updated != null ? updated.getTime() : 0L);
        // The count and the ids are taken from the same list, so they agree whether or not prepare
        // has run.
        values.put("number_activity_grouped", getActivities().size());
        List<String> ids = new ArrayList<>();
        for (Activity2 activity : getActivities()) {
            ids.add(activity.getActivityId());
        }
        // Activity ids must contain no comma to split back apart. An empty group writes "".
        values.put("activities", StringUtils.join(ids, ","));
        if (groupingId != null) {
            values.put("grouping_id", groupingId);
        }
        values.put("component", component);
        return values;
    }
}
