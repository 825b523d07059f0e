/*
 * Models a notification read from JSON and turns it into ContentValues for a database row.
 * toContentValues builds a FeedItemResolver from the same notification and writes the plain
 * fields. When the resolver reports an activity feed, it also writes the first activity's first
 * image URL and the resolver's text spans as JSON.
 */
package me.welretor.model;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import me.welretor.image.GsonFactory;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.ActivityGroup;
import me.welretor.model.activityfeed.FeedTextSpan;
import me.welretor.notifications.FeedItemResolver;
import me.welretor.util.GsonUtils;

public class Notification2 extends BaseModel {
    private static final long serialVersionUID = 1L;
    /**
     * Shared Gson instance, used only to serialize the text spans.
     */
    private static final Gson gson2 = GsonFactory.createGson();

    @SerializedName("Description")
    private String description;

    @SerializedName("Type")
    private int type;

    @SerializedName("Source")
    private UserProfile source;

    @SerializedName("TargetId")
    private String targetId;

    @SerializedName("IsHidden")
    private boolean hidden;

    @SerializedName("Route")
    private String route;

    @SerializedName("ActivityGroup")
    private ActivityGroup activityGroup;

    /**
     * The notification needs a non-null updated date, or getTime throws. When source is missing,
     * the source ID key is left out of the values rather than set to null.
     */
    public static ContentValues toContentValues(Notification2 notification2) {
        final ContentValues values = new ContentValues();
        final FeedItemResolver resolver = new FeedItemResolver(notification2);
        values.put("notification_id", notification2.getId());
        values.put("notification_description", notification2.getDescription());
        values.put("notification_type", notification2.getType());
        if (notification2.getSource() != null) {
            values.put("notification_source_id", notification2.getSource().getUserId());
        }
        values.put("notification_target_id", notification2.getTargetId());
        // The hidden flag is stored as 1 or 0.
        values.put("notification_is_hidden", notification2.isHidden() ? 1 : 0);

        final Date updated = notification2.getUpdated();
        values.put("notification_updated", updated.getTime());

        final String route = notification2.getRoute();
        values.put("notification_route", route);
        // Takes the first activity of the group and casts it to Activity2. The group must hold at
        // least one activity of that type, or this throws.
        if(resolver.hasActivityFeed()){
            final Activity2 toNotifyApi = ((Activity2)notification2.getActivityGroup().getActivities().get(0));

            // The URL is written only when the image list exists, is non-empty and has a non-null
            // first entry. That entry is cast to Image.
            if(toNotifyApi.getImages() != null && !toNotifyApi.getImages().isEmpty() && toNotifyApi.getImages().get(0) != null) {
                values.put("notification_post_image_url", ((Image) toNotifyApi.getImages().get(0)).getUrl());
            }

                // Spans are written only when present and non-empty, so an absent key means there
                // were no spans.
                final List<FeedTextSpan> tags = resolver.getActivityItems();
                if (tags != null && !tags.isEmpty()) {
                    values.put("notification_description_metadata_tags", GsonUtils.toJson(tags, gson2));
                }

        }
        return values;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public UserProfile getSource() {
        return source;
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getRoute() {
        return route;
    }

    public ActivityGroup getActivityGroup() {
        return activityGroup;
    }

}
