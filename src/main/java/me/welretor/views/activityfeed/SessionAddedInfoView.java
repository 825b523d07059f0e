/*
 * Specializes the favorite activity card for sessions added to an agenda, with agenda-specific
 * strings, icons and title format and its own expanded screen. The base class drives the flow and
 * calls these overrides. Each one returns a fixed resource, except buildTitle, which formats the
 * activity's source and target, and openExpandedActivity, which starts a new screen.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.activityfeed.ActivityGroup;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.ui.ActivityInfoExpandedFragmentActivity;
import me.welretor.util.SpanUtils;

public class SessionAddedInfoView extends FavoriteActivityInfoView {

    public SessionAddedInfoView(Context context) {
        super(context);
    }

    public SessionAddedInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void openExpandedActivity(ActivityGroup activityGroup){
        // The expanded screen is built for this group with the session-added list item layout for
        // its rows.
        Intent i = ActivityInfoExpandedFragmentActivity.newIntent(context, activityGroup, R.layout.session_added_activity_list_item);
        context.startActivity(i);
    }

    @Override
    protected CharSequence buildTitle(FeedActivity activity){
        // The source and target fill the agenda wording, so the title reads as the source adding
        // the target to an agenda.
        return SpanUtils.formatActivityFeedString(context, activity, R.string.added_items_to_agenda, activity.getSource(), activity.getTarget());
    }

    @Override
    protected String getAddButtonText() {
        return context.getString(R.string.add_to_your_agenda);
    }

    @Override
    protected String getRemoveButtonText() {
        return context.getString(R.string.remove_from_your_agenda);
    }

    @Override
    protected int getAddButtonActivityIcon() {
        // The gray icon pairs with the add text and the white one with the remove text.
        return R.drawable.agenda_gray;
    }

    @Override
    protected int getRemoveButtonActivityIcon() {
        return R.drawable.agenda_white;
    }

    @Override
    protected int getSourceGroupStringResource() {
        // Used when a group is labeled by its source, as opposed to the per-target string below.
        return R.string.added_number_of_items_to_agenda;
    }

    @Override
    protected int getTargetGroupStringResource() {
        return R.string.users_added_to_session;
    }
}
