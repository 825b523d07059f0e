/*
 * Holds three boolean messaging preferences and an optional list of text spans, as Gson reads them
 * from SendToFollowers, ReceiveFromFollowers, AllowMessaging and MetadataTags. The three flags
 * have setters so callers can change them, while the tag list can only be read. A flag missing
 * from the JSON stays false, the Java default for a boolean field.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import me.welretor.model.activityfeed.FeedTextSpan;

public class CurrentUserSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("SendToFollowers")
    private boolean sendToFollowers;

    @SerializedName("ReceiveFromFollowers")
    private boolean receiveFromFollowers;

    @SerializedName("AllowMessaging")
    private boolean allowMessaging;

    @SerializedName("MetadataTags")
    private List<FeedTextSpan> metadataTags;


    public boolean isSendToFollowers() {
        return sendToFollowers;
    }

    public void setSendToFollowers(boolean sendToFollowers) {
        this.sendToFollowers = sendToFollowers;
    }

    public boolean isReceiveFromFollowers() {
        return receiveFromFollowers;
    }

    public void setReceiveFromFollowers(boolean receiveFromFollowers) {
        this.receiveFromFollowers = receiveFromFollowers;
    }

    public boolean isAllowMessaging() {
        return allowMessaging;
    }

    public void setAllowMessaging(boolean allowMessaging) {
        this.allowMessaging = allowMessaging;
    }

    /**
     * Null unless the JSON carried tags; getMessagingSettings builds settings without them.
     */
    public List<FeedTextSpan> getMetadataTags() {
        return metadataTags;
    }

    /**
     * Prints only the three flags and leaves the tag list out.
     */
    @Override
    public String toString() {
        return "CurrentUserSettings [sendToFollowers=" + sendToFollowers + ", receiveFromFollowers="
                + receiveFromFollowers + ", allowMessaging=" + allowMessaging + "]";
    }
}
