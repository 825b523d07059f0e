/*
 * Shows a poll card as a feed row. bindComment binds mPollCard to its view, then passes it the
 * poll from the activity's context and sends an impression metric with the poll id. An activity
 * with no context leaves the card as it was and sends nothing.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.ui.cards.PollCard;

public class PollCardActivityInfoView extends ActivityInfoView {

    /**
     * Set by ButterKnife.bind through PollCardActivityInfoView_ViewBinding; it is null until
     * bindComment runs.
     */
    @BindView(R.id.poll_card_activity_style)
    PollCard mPollCard;

    public PollCardActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.poll_card_activity_style_item;
    }

    @Override
    protected void bindComment(FeedActivity single) {
        // Binding runs on every bindComment call, before mPollCard is used.
        ButterKnife.bind(this);

        // getPoll() is read without a null check, so an activity context passed here must carry a
        // poll.
        if (single != null && single.getActivityContext() != null) {
            // tracking call
            MetricBuilder.create()
                    .withMetricType("impression")
                    .withIdentifier("globalPollCard")
                    .withProperty("PollId", (Object) single.getActivityContext().getPoll().getId())
                    .send();

            mPollCard.setPoll(single.getActivityContext().getPoll());
            mPollCard.setTrackerViewSet("activities");
            mPollCard.applyCardStyle();
        }
    }
}
