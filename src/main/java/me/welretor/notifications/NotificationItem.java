package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.FeedTextSpan;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ActivityFeedList;
import me.welretor.util.NameUtils;
import me.welretor.util.SpanUtils;
import me.welretor.api.impl.deeplink.DeepLinkRouter;

import org.apache.commons.lang3.StringUtils;

/**
 * One notification row, read by fixed column positions. The positions must match
 * ListQueries.NotificationColumns.notificationColumns order.
 */
public class NotificationItem {

    private static final Gson gson = ImageUtils.createGson();

    private String senderName;
    private String text;
    private String objectId;
    private String postId;
    private Date date;
    private int type;
    private boolean read;
    private String targetUrl;
    private String targetName;
    private List<FeedTextSpan> mentions;
    private UserProfile author;

    public NotificationItem() {

    }

    public NotificationItem(Cursor c) {
        this.senderName = c.getString(1);
        this.text = c.getString(2);
        this.objectId = c.getString(3);
        this.postId = c.getString(6);
        // A null column reads as 0, giving the epoch date, so getDate is never null when built
        // from a cursor.
        this.date = new Date(c.getLong(14));
        this.type = c.getInt(4);
        // Any positive value counts as read.
        this.read = c.getInt(7) > 0;
        this.targetUrl = c.getString(8);
        this.targetName = c.getString(9);
        String mentionsJson = c.getString(10);
        // Mentions stay null when the JSON is empty. ActivityFeedList must then handle a null
        // list.
        if (StringUtils.isNotBlank(mentionsJson)) {
            this.mentions = ActivityFeedList.parseItems(mentionsJson, gson);
        }
        // Always non-null, even when every author column is empty. Callers test the user id
        // instead.
        UserProfile author = new UserProfile();
        author.setFirstName(c.getString(11));
        author.setLastName(c.getString(12));
        author.setUserId(c.getString(5));
        author.setImageUrl(c.getString(13));
        this.author = author;
    }

    public String getSenderName(){
        return senderName;
    }

    public String getText(){
        return text;
    }

    public String getObjectId(){
        return objectId;
    }

    public int getType(){
        return type;
    }

    public UserProfile getAuthor(){
        return author;
    }

    public String getPostId(){
        return postId;
    }

    public Date getDate(){
        return date;
    }

    public boolean isRead(){
        return read;
    }

    public String getTargetUrl(){
        return targetUrl;
    }

    public String getTargetName(){
        return targetName;
    }

    public List<FeedTextSpan> getMentions(){
        return mentions;
    }


    public CharSequence buildMessage(String senderName, Context context){

        CharSequence headline = buildHeadline(senderName, context);
        // Label is the type string, so it is computed twice. Type 6 has no label, and unknown
        // types fall back to the raw text.
        if(getTypeLabel(context) != null){
            headline = TextUtils.concat(headline, " ", getTypeLabel(context));
        }
        SpannableString actualMessage = new ActivityFeedList(getMentions()).applyAllSpans(context, getObjectId(), UiUtils.getActionBarColor(context));
        // The span body is added after ": " only when it has visible text. Otherwise the headline
        // stands alone.
        return actualMessage != null && StringUtils.isNotBlank(actualMessage.toString()) ?
                TextUtils.concat(headline, ": ", actualMessage) :
                headline;
    }

    protected SpannableString getTypeLabel(Context context){
        SpannableString typeLabel = null;
        switch (getType()){
            case 1:
            case 5:
                typeLabel = new SpannableString(context.getString(R.string.is_now_following_you));
                break;
            case 2:
                typeLabel = new SpannableString(context.getString(R.string.notifications_comment));
                break;
            case 4:
                typeLabel = new SpannableString(context.getString(R.string.notifications_likes));
                break;
            case 6:
                break;
            case 7:
                typeLabel = new SpannableString(context.getString(R.string.notifications_comment_on_comment));
                break;
            case 8:
                typeLabel = new SpannableString(context.getString(R.string.notifications_mention_post));
                break;
            case 9:
                typeLabel = new SpannableString(context.getString(R.string.notifications_mention_comment));
                break;
            default:
                typeLabel = new SpannableString(getText());
        }
        return typeLabel;
    }

    protected SpannableString buildHeadline(String senderName, Context context){
        SpannableString headline = null;
        UserProfile author = getAuthor();
        if(author != null && StringUtils.isNotBlank(author.getUserId())){
            headline = SpanUtils.createColorSpan(NameUtils.getDisplayName(author), UiUtils.getActionBarColor(context));
        }else{
            // Without an author id, the passed session name is formatted into the "message from"
            // string.
            headline = SpanUtils.createColorSpan(context.getResources().getString(R.string.notifications_message_from, senderName), UiUtils.getActionBarColor(context));
        }
        return headline;
    }

    protected Intent buildIntent(Context context){

        // A target URL takes precedence over every type-based route.
        if (StringUtils.isNotBlank(this.getTargetUrl())) {
            return DeepLinkRouter.createIntent(this.getTargetUrl(), context, null);
        } else {
            final UserProfile userProfile = this.getAuthor();

            switch (this.getType()) {
                case 1:
                case 5:
                    // Assumes the author profile carries an id. It is built from the cursor
                    // without setting one, so this relies on UserProfile deriving it.
                    return ProfileDisplayFragmentActivity.newIntent(userProfile.getId(), context);
                case 2:
                case 4:
                case 7:
                case 8:
                case 9:
                    return CheckinCommentsFragmentActivity.newIntent(
                            context, null, Activity2.toCheckInId(this.getPostId()), null, false);
                default:
                    return null;
            }
        }
    }
}
