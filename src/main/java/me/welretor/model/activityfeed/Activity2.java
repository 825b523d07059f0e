package me.welretor.model.activityfeed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.SpannableStringBuilder;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import me.welretor.model.BaseModel;
import me.welretor.model.CheckIn;
import me.welretor.model.CheckinComment;
import me.welretor.model.Image;
import me.welretor.model.ItemRef;
import me.welretor.model.Poll;
import me.welretor.model.RatingsCard;
import me.welretor.model.SurveyToComplete;
import me.welretor.model.TargetedOffer;
import me.welretor.model.UserProfile;
import me.welretor.ui.agenda.UpcomingSession;
import me.welretor.ui.util.TextLinkifier;

import org.apache.commons.lang3.StringUtils;

/**
 * One activity of the feed (a post, check-in, rating, poll card ...), read from the server or from
 * a row of the activity table joined with its source user. Its id is the activity id; the lists
 * and the card context are stored as JSON text columns.
 */
public class Activity2 extends BaseModel implements FeedActivity {
    private static final long serialVersionUID = 1L;

    @SerializedName("ActivityGroupId")
    private String activityGroupId;

    @SerializedName("Created")
    private Date created;

    @SerializedName("Type")
    private FeedType type;

    @SerializedName("Verb")
    private String verb;

    @SerializedName("Notes")
    private String notes;

    @SerializedName("MappingId")
    private String mappingId;

    @SerializedName("Source")
    private UserProfile source;

    @SerializedName("Target")
    private FeedEntry target;

    @SerializedName("Comments")
    private List<CheckinComment> comments;

    @SerializedName("Likes")
    private List<CheckIn> likes;

    @SerializedName("Images")
    private List<Image> images;

    @SerializedName("CallToAction")
    private List<FeedAction> callToAction;

    @SerializedName("MetadataTags")
    private List<FeedTextSpan> metadataTags;

    @SerializedName("Offers")
    private List<TargetedOffer> offers;

    @SerializedName("ActivityContext")
    private ActivityContext activityContext;

    @SerializedName("Component")
    private String component;

    @SerializedName("VideoUrl")
    private String videoUrl;

    @SerializedName("IsPromoted")
    private boolean promoted;

    @SerializedName("IsDeleted")
    private boolean deleted;

    /**
     * Set on the device for activities that came with the default feed.
     */
    private boolean shownOnDefaultFeed;

    public Activity2() {
    }

    /**
     * Reads a row of ListQueries.ActivityColumns.activityColumns (activity columns, then the
     * source user's user_id, first_name, image_url and last_name at 25 to 28); the JSON columns
     * are read with the given Gson.
     */
    public Activity2(Cursor c, Gson gson) {
        // Index 0 is the row's _id and is not read; the activity id is at index 1.
        id = c.getString(1);
        // Gson returns null for a NULL column, so callToAction and metadataTags can be null after
        // reading.
        callToAction = gson.fromJson(c.getString(2), new TypeToken<List<FeedAction>>(){}.getType());
        // The other JSON lists are parsed only when their column is not NULL, so a NULL column
        // leaves that list null.
        comments = c.getString(4) != null ? CheckinComment.fromJson(c.getString(4), gson) : null;
        created = new Date(c.getLong(5));
        images = c.getString(6) != null ? Image.fromJson(c.getString(6), gson) : null;
        likes = c.getString(7) != null ? CheckIn.fromJson(c.getString(7), gson) : null;
        mappingId = c.getString(8);
        source = readSource(c);
        // FeedEntry reads its own columns from the same row. The target exists only when column 11
        // is not NULL.
        target = c.getString(11) != null ? new FeedEntry(c) : null;
        type = readType(c);
        verb = c.getString(19);
        activityContext = gson.fromJson(c.getString(20), ActivityContext.class);
        notes = c.getString(21);
        activityGroupId = c.getString(22);
        // is_promoted and shown_on_default_activity_feed are stored as integers, and any value
        // above 0 reads as true.
        promoted = c.getInt(24) > 0;
        metadataTags = gson.fromJson(c.getString(31), new TypeToken<List<FeedTextSpan>>(){}.getType());
        offers = c.getString(32) != null ? TargetedOffer.fromJson(c.getString(32), gson) : null;
        component = c.getString(33);
        videoUrl = c.getString(34);
        shownOnDefaultFeed = c.getInt(36) > 0;
    }

    /**
     * Reads only what deciding whether to show a row needs: the activity id, the type, the source
     * user and the card context.
     */
    public static Activity2 fromCursorSummary(Cursor c, Gson gson) {
        // All other fields stay null or false. Calling toContentValues on this object would store
        // them that way, with an empty mapping_id and null lists.
        Activity2 activity = new Activity2();
        activity.id = c.getString(1);
        activity.source = readSource(c);
        activity.type = readType(c);
        activity.activityContext = gson.fromJson(c.getString(20), ActivityContext.class);
        return activity;
    }

    /**
     * The activity id a notification's post opens; posts and their activities share ids, so a
     * blank post id gives null.
     */
    public static String toCheckInId(String postId) {
        // The id is trimmed, so "  42 " gives "42". A blank or whitespace-only id gives null.
        return StringUtils.isBlank(postId) ? null : postId.trim();
    }

    private static UserProfile readSource(Cursor c) {
        // The joined user's id at 25 comes first. When it is null, column 9 is used instead, and
        // the name and image columns are still read as they are.
        String userId = c.getString(25) != null ? c.getString(25) : c.getString(9);
        if (userId == null) {
            return null;
        }
        // The arguments are first name (26), last name (28), then image url (27). This order
        // differs from the column order.
        return UserProfile.create(userId, c.getString(26), c.getString(28), c.getString(27), null);
    }

    /**
     * The type column holds the FeedType ordinal; a missing or unknown value reads as UNKNOWN.
     */
    private static FeedType readType(Cursor c) {
        int ordinal = c.isNull(18) ? 0 : c.getInt(18);
        FeedType[] types = FeedType.values();
        // Stored values are FeedType ordinals, so reordering or inserting FeedType constants
        // changes the meaning of rows already stored. An ordinal outside the range reads as
        // UNKNOWN instead of throwing.
        return ordinal >= 0 && ordinal < types.length ? types[ordinal] : FeedType.UNKNOWN;
    }

    @Override
    public String getActivityId() {
        return id;
    }

    public void setActivityId(String activityId) {
        this.id = activityId;
    }

    public String getActivityGroupId() {
        return activityGroupId;
    }

    public void setActivityGroupId(String activityGroupId) {
        this.activityGroupId = activityGroupId;
    }

    /**
     * The same group id as getActivityGroupId.
     */
    public String getGroupId() {
        return activityGroupId;
    }

    public void setGroupId(String groupId) {
        this.activityGroupId = groupId;
    }

    @Override
    public String getExtraInfo() {
        return activityGroupId;
    }

    public Date getCreated() {
        return created;
    }

    @Override
    public Date getTimestamp() {
        return created;
    }

    public FeedType getType() {
        return type;
    }

    public FeedType getFeedType() {
        return type;
    }

    @Override
    public String getActionText() {
        return verb;
    }

    @Override
    public String getNotes() {
        return notes;
    }

    @Override
    public String getNote() {
        return notes;
    }

    /**
     * The notes with their links made clickable, or null when there are no notes. Each call builds
     * a new text, so callers may add spans to it.
     */
    public SpannableStringBuilder getSpannedNotes() {
        // This tests for empty while hasImageNotes tests for blank. Whitespace-only notes
        // therefore give a text here, yet hasImageNotes returns false.
        if (StringUtils.isEmpty(notes)) {
            return null;
        }
        SpannableStringBuilder spanned = new SpannableStringBuilder(notes);
        TextLinkifier.linkifyText(spanned);
        return spanned;
    }

    /**
     * True when the activity shows an image and also has notes, which are then shown as its first
     * comment.
     */
    public boolean hasImageNotes() {
        return images != null && !images.isEmpty() && StringUtils.isNotBlank(notes);
    }

    public String getMappingId() {
        return mappingId;
    }

    @Override
    public UserProfile getSource() {
        return source;
    }

    @Override
    public UserProfile getUser() {
        return source;
    }

    @Override
    public FeedEntry getTarget() {
        return target;
    }

    public String getTargetId() {
        return target != null ? target.getId() : null;
    }

    @Override
    public List<CheckinComment> getComments() {
        return comments;
    }

    public void setComments(List<CheckinComment> comments) {
        this.comments = comments;
    }

    @Override
    public List<CheckIn> getLikes() {
        return likes;
    }

    public void setLikes(List<CheckIn> likes) {
        this.likes = likes;
    }

    @Override
    public List<Image> getImages() {
        return images;
    }

    @Override
    public List<FeedAction> getCallToAction() {
        return callToAction;
    }

    public List<FeedTextSpan> getMetadataTags() {
        return metadataTags;
    }

    @Override
    public List<FeedTextSpan> getTextSpans() {
        return metadataTags;
    }

    public List<TargetedOffer> getOffers() {
        return offers;
    }

    @Override
    public ActivityContext getActivityContext() {
        return activityContext;
    }

    /**
     * The card context, which carries the upcoming session of an upcoming-sessions card.
     */
    public ActivityContext getUpcomingSessionCard() {
        return activityContext;
    }

    public String getComponent() {
        return component;
    }

    @Override
    public boolean isPromotedActivity() {
        return promoted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setShownOnDefaultFeed(boolean shownOnDefaultFeed) {
        this.shownOnDefaultFeed = shownOnDefaultFeed;
    }

    /**
     * Columns of the activity table; the activity and group ids must be set. The lists and the
     * card context are written as JSON with the given Gson, the type as its ordinal.
     */
    public ContentValues toContentValues(Gson gson) {
        ContentValues values = new ContentValues();
        values.put("activity_id", id);
        values.put("activity_group_id", activityGroupId);
        // A missing created time is stored as 0 and reads back as Date(0), so the two copies
        // differ in equals.
        values.put("created", created != null ? created.getTime() : 0L);
        // Null lists are stored as NULL, which the Cursor constructor turns back into null, except
        // callToAction, which Gson also reads as null.
        values.put("call_to_action", callToAction != null ? gson.toJson(callToAction) : null);
        values.put("comments", comments != null ? CheckinComment.toJson(comments, gson) : null);
        values.put("images", images != null ? Image.toJson(images, gson) : null);
        values.put("likes", likes != null ? CheckIn.toJson(likes, gson) : null);
        values.put("offers", offers != null ? TargetedOffer.toJson(offers, gson) : null);
        values.put("metadatatags", metadataTags != null ? gson.toJson(metadataTags) : null);
        // mapping_id is NOT NULL; activities that are not check-ins have none.
        values.put("mapping_id", mappingId != null ? mappingId : "");
        // Only the user id is kept. Names and image come back from the joined user row when the
        // activity is read.
        values.put("source_user_id", source != null ? source.getId() : null);
        // Without a target, no target columns are put. An update then leaves the old target
        // columns in place, and an insert leaves them at their defaults.
        if (target != null) {
            values.put("target_description", target.getDescription());
            values.put("target_id", target.getId());
            values.put("target_image_url", target.getImageUrl());
            values.put("target_name", target.getName());
            values.put("target_data_type", target.getDataType());
            values.put("target_fact", target.getFollowerCount());
            values.put("target_fact_type", target.getFactType());
            values.put("target_item_type", target.getItemType());
        }
        // The ordinal must stay in step with readType. A null type is stored as UNKNOWN's ordinal.
        values.put("type", (type != null ? type : FeedType.UNKNOWN).ordinal());
        values.put("verb", verb);
        values.put("activity_context", activityContext != null ? gson.toJson(activityContext) : null);
        values.put("notes", notes);
        values.put("component", component);
        values.put("video_url", videoUrl);
        values.put("is_promoted", promoted);
        values.put("shown_on_default_activity_feed", shownOnDefaultFeed);
        return values;
    }

    /**
     * Compares what the feed shows, not the update time or the card context, so an activity read
     * back from the database equals the cached copy of the same content.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // source, videoUrl, deleted and shownOnDefaultFeed are also not compared.
        if (o == null || getClass() != o.getClass()) return false;
        Activity2 that = (Activity2) o;
        return promoted == that.promoted
                && type == that.type
                && Objects.equals(id, that.id)
                && Objects.equals(activityGroupId, that.activityGroupId)
                && Objects.equals(created, that.created)
                && Objects.equals(verb, that.verb)
                && Objects.equals(notes, that.notes)
                && Objects.equals(mappingId, that.mappingId)
                && Objects.equals(target, that.target)
                && Objects.equals(comments, that.comments)
                && Objects.equals(likes, that.likes)
                && Objects.equals(images, that.images)
                && Objects.equals(callToAction, that.callToAction)
                && Objects.equals(metadataTags, that.metadataTags)
                && Objects.equals(offers, that.offers)
                && Objects.equals(component, that.component);
    }

    @Override
    public int hashCode() {
        // Only fields that equals also compares are hashed, so equal activities always hash alike.
        // A field added here must also be compared in equals.
        return Objects.hash(id, activityGroupId, created, type, verb, notes, mappingId);
    }

    /**
     * What a card is about, by card type: the poll of a poll card, the session of an upcoming
     * sessions card, the session to rate, the session of a satisfaction card, or the surveys to
     * complete.
     */
    public static class ActivityContext implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("Poll")
        private Poll poll;

        @SerializedName("Favorite")
        private UpcomingSession favorite;

        @SerializedName("RatingsToComplete")
        private RatingsCard ratingsToComplete;

        @SerializedName("Satisfaction")
        private ItemRef satisfaction;

        @SerializedName("SurveysToComplete")
        private List<SurveyToComplete> surveysToComplete;

        public Poll getPoll() {
            return poll;
        }

        public UpcomingSession getFavorite() {
            return favorite;
        }

        /**
         * Same field as getFavorite. An upcoming-sessions card carries its session under the
         * "Favorite" key.
         */
        public UpcomingSession getUpcomingSession() {
            return favorite;
        }

        public RatingsCard getRatingsToComplete() {
            return ratingsToComplete;
        }

        public RatingsCard getRatingsCard() {
            return ratingsToComplete;
        }

        public ItemRef getSatisfaction() {
            return satisfaction;
        }

        public List<SurveyToComplete> getSurveysToComplete() {
            return surveysToComplete;
        }

        public List<SurveyToComplete> getSurveys() {
            return surveysToComplete;
        }
    }
}
