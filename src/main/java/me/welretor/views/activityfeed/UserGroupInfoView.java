/*
 * Card for "is interested in" activities, with a button that opens PeopleMatchingActivity. A
 * single activity gets a source/target title. A group reuses the first activity and adds the count
 * of the remaining ones, choosing singular or plural wording. Both titles enable
 * LinkMovementMethod so clickable spans in them respond to taps, and both constructors style and
 * wire the button after the base constructor returns.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import me.welretor.PeopleMatchingActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.model.activityfeed.ActivityGroup;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.SpanUtils;

public class UserGroupInfoView extends ActivityInfoView {

    public UserGroupInfoView(Context context) {
        super(context);
        applyCardStyle();
    }

    public UserGroupInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCardStyle();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.user_group_activity_info;
    }

    @Override
    protected void bindComment(FeedActivity activity) {
        super.bindComment(activity);

        SpannableString spannableString = SpanUtils.formatActivityFeedString(context, activity, R.string.is_interested_in, activity.getSource(), activity.getTarget());
        nameText.setText(spannableString);
        // Without this movement method, clickable spans in the title would not react to taps.
        nameText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void bindSource(ActivityGroup activityGroup) {
        List<Activity2> activities = activityGroup.getActivities();
        Activity2 activity = activities.get(0);
        // The count excludes the first activity: 3 activities give 2 and the plural string, and 2
        // give 1 and the singular. A one-activity group gives 0, which also takes the plural
        // string.
        int others = activities.size() - 1;

        // The group image comes from the target, not the source.
        bindUserImage(activity.getTarget().getImageUrl());
        int stringRes = others == 1 ? R.string.is_interested_in_other_group_singular : R.string.is_interested_in_other_group_plural;
        SpannableString title = SpanUtils.formatActivityFeedString(context, activity, stringRes, activity.getSource(), activity.getTarget(), others);
        nameText.setText(title);
        nameText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void bindTarget(ActivityGroup activityGroup) {
        super.bindTarget(activityGroup);
    }

    /**
     * Runs in both constructors, so the inflated layout must contain user_group_button, or
     * findViewById returns null and the calls below throw.
     */
    private void applyCardStyle() {
        LinearLayout button = findViewById(R.id.user_group_button);

        // The state drawable combines the base class's pressedColor with the call-to-action
        // background.
        Drawable background = UiUtils.createStateDrawable(this.pressedColor, context.getResources().getDrawable(R.drawable.feed_call_to_action_background));
        button.setBackgroundDrawable(background);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = PeopleMatchingActivity.newIntent(context);
                context.startActivity(intent);
            }
        });
    }
}
