/*
 * Holds one comment on a check-in as Gson reads it, and keeps a transient spannable copy of the
 * text with links added by TextLinkifier. The copy is rebuilt whenever the text changes through
 * setComments or setText. Gson fills the comments field directly without calling the setter, so
 * fromJson formats each parsed item itself. Sync state goes through loadSyncState and
 * saveSyncState, which ignore their context and action arguments and just read or write the
 * inherited syncState field.
 */
package me.welretor.model;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import me.welretor.events.SyncState;
import me.welretor.model.activityfeed.FeedTextSpan;
import me.welretor.ui.util.TextLinkifier;

public class CheckinComment extends BaseModel {
    private static final long serialVersionUID = 1L;
    @SerializedName("UserId")
    private String userId;
    @SerializedName("CheckInId")
    private String checkinId;
    @SerializedName("Comments")
    private String comments;
    @SerializedName("Created")
    private Date created;
    @SerializedName("User")
    private UserProfile user;
    @SerializedName("DisplayOrder")
    private int displayOrder;
    @SerializedName("MetadataTags")
    private List<FeedTextSpan> metadataTags;

    /**
     * Transient, so both Java serialization and Gson leave it out. After Java deserialization it
     * may be null, and formatComments and getFormattedComments then create a new builder.
     */
    private transient SpannableStringBuilder formattedComments = new SpannableStringBuilder();

    public static String toJson(List<CheckinComment> list, Gson gson) {
        return gson.toJson(list);
    }

    public static List<CheckinComment> fromJson(String json, Gson gson) {
        // The anonymous TypeToken keeps the generic List<CheckinComment> type, so Gson builds
        // comment objects rather than plain maps.
        List<CheckinComment> list = gson.fromJson(json, new TypeToken<List<CheckinComment>>() {
        }.getType());
        // Expects the JSON to be an array, because the loop walks the parsed result directly.
        for (CheckinComment comment : list) {
            comment.formatComments();
        }
        return list;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
        formatComments();
    }

    /**
     * Reuses one builder by clearing it and appending. A null comment leaves the text empty; a
     * non-null comment gets its links applied in place on the builder.
     */
    private void formatComments() {
        if (formattedComments == null) {
            formattedComments = new SpannableStringBuilder();
        }
        formattedComments.clear();
        if (comments != null) {
            formattedComments.append(comments);
            TextLinkifier.linkifyText(formattedComments);
        }
    }

    /**
     * Formats lazily when the builder was lost, for example after Java deserialization left the
     * transient field null.
     */
    public SpannableStringBuilder getFormattedComments() {
        if (formattedComments == null) {
            formatComments();
        }
        return formattedComments;
    }

    public UserProfile getUser() {
        return user;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    public List<FeedTextSpan> getMetadataTags() {
        return metadataTags;
    }

    public void setMetadataTags(List<FeedTextSpan> metadataTags) {
        this.metadataTags = metadataTags;
    }

    /**
     * The comment text, as getComments.
     */
    public String getText() {
        return comments;
    }

    public void setText(String text) {
        setComments(text);
    }

    /**
     * The mention spans of the text, as getMetadataTags.
     */
    public List<FeedTextSpan> getTextSpans() {
        return metadataTags;
    }

    public void setTextSpans(List<FeedTextSpan> textSpans) {
        this.metadataTags = textSpans;
    }

    /**
     * Passing nulls is harmless here because this class's loadSyncState reads neither argument.
     */
    public SyncState getDefaultEntity() {
        return this.loadSyncState(null, null);
    }

    public SyncState getEntity() {
        return this.loadSyncState(null, null);
    }

    /**
     * Stores the state straight into the inherited syncState field through the saveSyncState
     * override.
     */
    public void setEntity(SyncState entity) {
        this.saveSyncState(null, entity, null);
    }

    @Override
    public SyncState loadSyncState(Context context, UserActionType userActionType) {
        return this.syncState;
    }

    @Override
    public void saveSyncState(Context context, SyncState syncState, UserActionType userActionType) {
        this.syncState = syncState;
    }


    /**
     * Requires the same concrete class and base-class equality, then compares every JSON-backed
     * field. The formatted copy is left out because it is derived from comments.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CheckinComment that = (CheckinComment) o;
        return displayOrder == that.displayOrder &&
                Objects.equals(userId, that.userId) &&
                Objects.equals(checkinId, that.checkinId) &&
                Objects.equals(comments, that.comments) &&
                Objects.equals(created, that.created) &&
                Objects.equals(user, that.user) &&
                Objects.equals(metadataTags, that.metadataTags);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, seeded with the base hash, so equal
        // comments hash alike.
        return Objects.hash(super.hashCode(), userId, checkinId, comments, created, user, displayOrder, metadataTags);
    }

    @Override
    public String toString() {
        return "CheckinComment [ id='" + getId() + "' displayOrder='" + displayOrder + "' userId='" + userId +
                "' checkinId='" + checkinId + "' comments='" + comments + "' created='" + created + "' user='" + user + "' ]";
    }


}
