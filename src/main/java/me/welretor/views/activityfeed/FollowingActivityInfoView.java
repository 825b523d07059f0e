/*
 * Reuses the bookmark card for follow activity by overriding its texts, icons, string resources
 * and cached state, which is read with CacheManager.isFollowing. Add and remove both queue a
 * FollowerJob on followBus and send no metric. bindTarget takes a different path from its parent:
 * it writes the title into userNameText, hides the timestamp and leaves the bookmark button alone.
 * buildTitle appends the follower text only when the target has more than one follower.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.cache.CacheManager;
import me.welretor.jobs.FollowerJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.activityfeed.ActivityGroup;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.ui.ActivityInfoExpandedFragmentActivity;
import me.welretor.util.SpanUtils;

public class FollowingActivityInfoView extends FavoriteActivityInfoView {


    /**
     * Queue that receives a FollowerJob from both addBookmark and removeBookmark.
     */
    JobManagerSingleton followBus;

    /**
     * Injection runs again after the superclass constructor. The cast throws unless the
     * application context is a WelreTorApplication.
     */
    public FollowingActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((WelreTorApplication) context.getApplicationContext()).getConfiguration().inject(this);
    }

    @Override
    public void openExpandedActivity(ActivityGroup group) {
        // Uses following_activity_list_item as the row layout of the expanded list.
        Intent moreIntent = ActivityInfoExpandedFragmentActivity.newIntent(context, group, R.layout.following_activity_list_item);
        context.startActivity(moreIntent);
    }

    @Override
    protected void bindTarget(final ActivityGroup activityGroup) {
        List<Activity2> activities = activityGroup.getActivities();

        final FeedActivity activity = activities.get(0);

        String imageLinkUrl = activity.getTarget().getImageUrl();
        userImage.loadImage(imageLinkUrl, activity.getTarget().getName());
        
        SpannableString title = SpanUtils.formatActivityFeedString(context, activity, R.string.following_trending_text, activity.getTarget(), activities.size());
        userNameText.setText(title);

        targetLayout.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);

        timestampText.setVisibility(GONE);
    }

    @Override
    protected CharSequence buildTitle(FeedActivity single) {
        CharSequence titleStart = SpanUtils.formatActivityFeedString(context, single, R.string.is_now_following, single.getSource(), single.getTarget());
        
        int followers = Integer.parseInt(single.getTarget().getFollowerCount());
        if (followers > 1) {
            CharSequence followerText = SpanUtils.createDefaultSpan((context.getString(R.string.num_followers, followers)));
            return TextUtils.concat(titleStart, " ", followerText);
        } else {
            return titleStart;
        }
    }

    @Override
    protected String getAddButtonText() {
        return context.getString(R.string.follow);
    }

    @Override
    protected String getRemoveButtonText() {
        return context.getString(R.string.following);
    }

    @Override
    protected SpannableString buildGroupTitle(ActivityGroup group) {
        FeedActivity activity = group.getActivities().get(0);
        
        int followers = Integer.parseInt(activity.getTarget().getFollowerCount());
        
        if (followers > 1) {
            return SpanUtils.createDefaultSpan(getContext().getString(R.string.num_followers, followers));
        } else {
            return new SpannableString("");
        }
    }

    @Override
    protected boolean isBookmarked(FeedActivity item) {
        return CacheManager.getInstance().isFollowing((Activity2) item);
    }

    @Override
    protected void addBookmark(FeedActivity item) {
        followBus.addJob(new FollowerJob(item.getTarget().getId()));
    }

    @Override
    protected void removeBookmark(FeedActivity item) {
        followBus.addJob(new FollowerJob(item.getTarget().getId()));
    }

    @Override
    protected int getAddButtonActivityIcon() {
        return R.drawable.following_gray;
    }

    @Override
    protected int getRemoveButtonActivityIcon() {
        return R.drawable.following_white;
    }

    @Override
    protected int getSourceGroupStringResource() {
        return R.string.is_now_following_attendees;
    }

    @Override
    protected int getTargetGroupStringResource() {
        return R.string.users_are_now_following;
    }
}
