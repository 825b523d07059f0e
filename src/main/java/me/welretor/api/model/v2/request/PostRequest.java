/*
 * Request body describing a post aimed at a target item. It is filled in field by field through
 * setters and then serialized with Gson. Besides the target and notes, it carries a notify flag,
 * three sharing flags, an expected image count and a list of text spans used as metadata tags.
 * Flags that are never set stay false, and the image count stays 0.
 */
package me.welretor.api.model.v2.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import me.welretor.model.BaseModel;
import me.welretor.model.Item;
import me.welretor.model.activityfeed.FeedTextSpan;

/**
 * POJO to hold a post that targets an item.
 */
public class PostRequest extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("Target")
    private Item target;
    @SerializedName("Notify")
    private boolean notify;
    @SerializedName("PostToFacebook")
    private boolean postToFacebook;
    @SerializedName("PostToTwitter")
    private boolean postToTwitter;
    @SerializedName("PostToLinkedIn")
    private boolean postToLinkedIn;
    @SerializedName("Notes")
    private String notes;
    /**
     * Only a count is sent here, and the image data itself is not part of this body.
     */
    @SerializedName("ExpectedImageCount")
    private int expectedImageCount;
    /**
     * This stays null unless setMetadataTags is called, and the given list reference is stored as
     * is.
     */
    @SerializedName("MetadataTags")
    private List<FeedTextSpan> metadataTags;

    public void setTarget(Item target) {
        this.target = target;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setPostToFacebook(boolean postToFacebook) {
        this.postToFacebook = postToFacebook;
    }

    public void setPostToTwitter(boolean postToTwitter) {
        this.postToTwitter = postToTwitter;
    }

    public void setPostToLinkedIn(boolean postToLinkedIn) {
        this.postToLinkedIn = postToLinkedIn;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setExpectedImageCount(int expectedImageCount) {
        this.expectedImageCount = expectedImageCount;
    }

    public void setMetadataTags(List<FeedTextSpan> metadataTags){ this.metadataTags = metadataTags; }
}
