/*
 * Renders a trending activity group as one card. The first activity's target supplies the image,
 * the title includes the group size, and a tap opens the target's item details or user profile.
 * buildTitle selects a string resource by the first activity's type and passes the group size as a
 * count, except in the default case. bindActivityWithSource is the entry point and relies on
 * userImage, sourceLabel and context from the base class.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.ActivityGroup;
import me.welretor.model.activityfeed.FeedEntry;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.SpanUtils;

public class TrendingActivityView extends ActivityInfoView {

    private TextView userNameText;

    public TrendingActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Looked up in the constructor after the base constructor returns; if the layout is not
        // inflated by then, the field stays null.
        userNameText = ((TextView) findViewById(R.id.activity_info_user_name_Txt));
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.trending_activity_view;
    }

    @Override
    public void bindActivityWithSource(ActivityGroup activityGroup, String source) {
        sourceLabel = source;
        // Image, title and click all use only the first activity; an empty group makes get(0)
        // throw.
        final Activity2 activity = activityGroup.getActivities().get(0);

        String imageUrl = activity.getTarget().getImageUrl();
        userImage.setImage(imageUrl, activity.getTarget().getName());

        SpannableString title = buildTitle(activityGroup);
        // Lets the trending sentence wrap onto several lines.
        userNameText.setSingleLine(false);
        userNameText.setText(title);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedEntry feedEntry = activity.getTarget();
                // Targets that are neither an item nor a user do nothing on click.
                if (feedEntry.isItem()) {
                    // Item details receive both the target id and the activity's own id.
                    Intent i = ItemDetailsFragmentActivity.newIntent(activity.getTarget().getId(), context, activity.getId());
                    context.startActivity(i);
                } else if (feedEntry.isUser()) {
                    Intent i = ProfileDisplayFragmentActivity.newIntent(feedEntry.getId(), context);
                    context.startActivity(i);
                }
            }
        });
    }

    private SpannableString buildTitle(ActivityGroup activityGroup){

        List<Activity2> activities = activityGroup.getActivities();
        Activity2 firstActivity = activities.get(0);

        // For example, a group of 3 ITEM_FAVORITED activities uses the following-trending text
        // with count 3; unlisted types use the default text with no count.
        switch (firstActivity.getType()) {
            case USER_FOLLOWED:
            case ITEM_FAVORITED:
                return SpanUtils.formatActivityFeedString(context, firstActivity, R.string.following_trending_text, firstActivity.getTarget(), activities.size());
            case SESSION_ADDED_TO_AGENDA:
                return SpanUtils.formatActivityFeedString(context, firstActivity, R.string.session_added_trending_text, firstActivity.getTarget(), activities.size());
            case ITEM_RATED:
                return SpanUtils.formatActivityFeedString(context, firstActivity, R.string.rating_trending_text, firstActivity.getTarget(), activities.size());
            default:
                return SpanUtils.formatActivityFeedString(context, firstActivity, R.string.default_trending_text, firstActivity.getTarget());
        }
    }

}
