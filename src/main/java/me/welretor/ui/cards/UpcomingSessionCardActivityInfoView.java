/*
 * Renders an upcoming-session card in the activity feed. bindComment first binds the view fields.
 * When the feed item carries an upcoming session card, it logs an impression and fills in the
 * time, location, name and attendees. It also makes the whole view open the session's details on
 * tap. Times go through one formatter shared by all instances, whose time zone comes from the
 * cloud config.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.ui.agenda.UpcomingSession;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.activityfeed.ActivityInfoView;

import org.apache.commons.lang3.StringUtils;

public class UpcomingSessionCardActivityInfoView extends ActivityInfoView {

    private Context context;
    /**
     * Static and shared, so a time zone set by one bind stays for every later bind. "h:mm a"
     * gives, for example, "2:05 PM" for 14:05 in an English locale.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

    @BindView(R.id.upcoming_session_time) TextView mSessionTime;
    @BindView(R.id.upcoming_session_location) TextView mSessionLocation;
    @BindView(R.id.upcoming_session_name) TextView mSessionName;
    @BindView(R.id.upcoming_session_attending_container) ViewGroup mSessionAttendingContainer;
    @BindView(R.id.upcoming_session_attending_textview) TextView mSessionAttendingCount;
    @BindView(R.id.upcoming_session_facepile) HorizontalPersonListView mSessionFacepile;

    public UpcomingSessionCardActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void bindComment(final FeedActivity comment) {
        // Binding runs on every bindComment call, before any field is touched.
        ButterKnife.bind(this);
        // The cast requires the feed item to be an Activity2; another FeedActivity type makes it
        // throw. With no session card nothing is changed, so a recycled view keeps its earlier
        // content.
        if (comment != null && ((Activity2) comment).getUpcomingSessionCard() != null ) {

            String timeZone = CloudConfigFileManager.loadConfig(context).getTimeZone();
            // An empty zone leaves the formatter on the last zone set, or on the device default if
            // none was set.
            if(!StringUtils.isEmpty(timeZone)) {
                timeFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            final UpcomingSession session = ((Activity2) comment).getUpcomingSessionCard().getUpcomingSession();

            // An impression is sent on each bind, so rebinding the same view counts it again.
            MetricBuilder.create()
                    .withMetricType("impression")
                    .withIdentifier("upcomingSession")
                    .withProperty("ItemId", session.getId())
                    .send();

            mSessionTime.setText(getResources().getString(R.string.starting_at_, timeFormat.format(session.getStartTime())));

            if (StringUtils.isNotBlank(session.getLocation())) {
                mSessionLocation.setVisibility(View.VISIBLE);
                mSessionLocation.setText(getResources().getString(R.string.where_, session.getLocation()));
            } else {
                mSessionLocation.setVisibility(View.GONE);
            }

            mSessionName.setText(session.getName());
            mSessionName.setTextColor(UiUtils.getActionBarColor(context));

            // The attendee row needs both a positive count and a non-empty list; the number shown
            // is getAttendingCount, not the list size.
            if (session.getAttendingCount() > 0 && !session.getAttendees().isEmpty()) {
                mSessionAttendingContainer.setVisibility(View.VISIBLE);
                mSessionAttendingCount.setText(getResources().getString(R.string.x_attending, session.getAttendingCount()));
                mSessionFacepile.setPersons(session.getAttendees(), sourceLabel);
            } else {
                mSessionAttendingContainer.setVisibility(View.GONE);
            }
            // Set on this whole view and replaced on each bind, so a tap opens the session bound
            // most recently.
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ItemDetailsFragmentActivity.newIntent(session.getId(), context);
                    MetricBuilder.create()
                            .withMetricType("action")
                            .withIdentifier("upcomingSessionButton")
                            .withProperty("ItemId", session.getId())
                            .withProperty("View", "activities")
                            .send();

                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.upcoming_session_card;
    }
}
