/*
 * Feeds a RecyclerView with a header row at position 0 and then one row per meeting, so position p
 * shows meetings[p-1]. setMeetings swaps in a list and reads the display time zone. Each bound row
 * shows the formatted start date and times, the first member's invite status with a colored dot, a
 * title naming the other party, and the location. Tapping a row turns the meeting into a Meeting,
 * sends two analytics events and opens the details activity. The inflater is created with the
 * first view holder and reused by binding and tracking, which only run after a holder exists.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Meeting;
import me.welretor.model.Meeting2;
import me.welretor.model.UserProfile;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils2;

import org.apache.commons.lang3.StringUtils;

public class MeetingScheduleAdapter extends RecyclerView.Adapter<MeetingScheduleAdapter.MeetingViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty, so getItemCount is 1 (header only) before any data arrives.
     */
    private List<Meeting2> meetings = new ArrayList<>();
    /**
     * Null until setMeetings runs; meeting rows exist only after that call, so binding always sees
     * it set.
     */
    private String timeZone;

    public MeetingScheduleAdapter(Context context) {
        this.context = context;
    }

    public void setMeetings(List<Meeting2> meetings) {
        // Keeps the caller's list reference. The time zone is read again from the cloud config on
        // every call, so a config change shows on the next refresh.
        this.meetings = meetings;
        timeZone = CloudConfigFileManager.loadConfig(WelreTorApplication.getInstance()).getTimeZone();
        notifyDataSetChanged();
    }

    public MeetingViewHolder createRowViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View itemView = null;

        // getItemViewType only returns 0 (header) or 1 (meeting row).
        switch (viewType) {
            case 0:
                itemView = inflater.inflate(R.layout.scheduled_meeting_header, parent, false);
                break;
            case 1:
                itemView = inflater.inflate(R.layout.scheduled_meeting_row, parent, false);
                break;
        }

        return new MeetingViewHolder(itemView);
    }

    public void bindMeeting(MeetingViewHolder holder, int position) {
        final Meeting2 meeting = getMeeting(position);
        // Position 0 is the header, which gets no binding.
        if (meeting == null) {
            return;
        }

        Meeting2.MeetingTime time = meeting.getTime2();
        if (time != null) {
            // Fills the scheduled_date_time format with the start date, the start time and the end
            // time, each formatted in the configured time zone.
            holder.dateTime.setText(inflater.getContext().getString(R.string.scheduled_date_time,
                    DateUtils2.formatInZone(DateUtils2.DateFormatStyle.DATE_MONTH_DAY_FORMAT, time.getStartTime(), timeZone),
                    DateUtils2.formatInZone(DateUtils2.DateFormatStyle.TIME_FORMAT, time.getStartTime(), timeZone),
                    DateUtils2.formatInZone(DateUtils2.DateFormatStyle.TIME_FORMAT, time.getEndTime(), timeZone)));
        }

        Meeting2.MeetingMember otherMember = null;
        List<Meeting2.MeetingMember> members = meeting.getMembers();
        if (members != null && !members.isEmpty()) {
            // The first member is treated as the other party everywhere: status, icon, title and
            // details all read from it.
            otherMember = members.get(0);
            if (otherMember != null) {
                bindStatusIcon(holder, otherMember);

                int status = otherMember.getInviteStatusId();
                String memberId = otherMember.getMemberId();

                String statusText = MeetingDetailsFragment.getStatusText(inflater.getContext(), memberId, status);
                holder.status.setText(statusText);
            }
        }

        // If the user requested the meeting and the member list is empty, otherMember is null and
        // bindTitle leaves the title empty.
        bindTitle(holder, meeting, otherMember);

        holder.location.setText(meeting.getLocation());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // Built once when the row is bound, not on each click. It is null when the meeting has
            // no members, so tapping such a row does nothing.
            Meeting details = toDetails(meeting);

            @Override
            public void onClick(View v) {
                if (details != null) {
                    // Subject and duration carry the meeting id and the invite status that
                    // toDetails stored in them.
                    trackSetButton(details.getSubject(), details.getDuration(), details.getRequestee().getUserId());
                    Intent intent = MeetingDetailsFragmentActivity.createRequestIntent(context, details, true);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: three meetings give four rows, and positions 1 to 3 map to
        // indices 0 to 2.
        return meetings.size() + 1;
    }

    @Override
    public void onBindViewHolder(MeetingScheduleAdapter.MeetingViewHolder holder, int position) {
        bindMeeting(holder, position);
    }

    @Override
    public MeetingScheduleAdapter.MeetingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowViewHolder(parent, viewType);
    }

    private void bindTitle(final MeetingViewHolder holder, final Meeting2 meeting, final Meeting2.MeetingMember otherMember) {
        String title;
        // When the current user did not request the meeting, the title names the requester;
        // otherwise it names the first member.
        if (!AppPreferences.getUserId(context).equals(meeting.getRequesterId())) {
            // requestee
            title = formatLocation(meeting.getRequesterFirstName(), meeting.getRequesterLastName(), meeting.getRequesterCompany());
        } else {
            // requestor
            title = otherMember == null ? "" : formatLocation(otherMember.getFirstName(), otherMember.getLastName(), otherMember.getCompany());
        }
        holder.title.setText(title);
    }

    /**
     * Builds "First Last from company"; without a first name, "Last from company". The company is
     * added only when the name part passes isNotBlank too.
     */
    private String formatLocation(String first, String last, String company) {
        // Example: first "Ana", last "Ruiz" and a blank company give "Ana Ruiz"; a blank first
        // name, last "Ruiz" and a company give "Ruiz", the lowercased from string, and then the
        // company.
        StringBuilder builder = new StringBuilder();
        if (StringUtils.isNotBlank(first)) {
            builder.append(first).append(" ").append(last);
        } else {
            builder.append(last);
        }
        if (StringUtils.isNotBlank(builder.toString()) && StringUtils.isNotBlank(company)) {
            builder.append(" ").append(context.getString(R.string.from).toLowerCase()).append(" ").append(company);
        }
        return builder.toString();
    }

    private Meeting2 getMeeting(int position) {
        return position == 0 ? null : meetings.get(position - 1);
    }

    private Meeting toDetails(Meeting2 meeting) {
        Meeting details = new Meeting();
        // Subject holds the meeting id, which trackSetButton reads back as MeetingId.
        details.setSubject(meeting.getMeetingId());
        details.setRequestor(buildLocation(meeting.getRequesterId(),
          meeting.getRequesterFirstName(), meeting.getRequesterLastName(),
          meeting.getRequesterImageUrl(), meeting.getRequesterTitle(), meeting.getRequesterCompany()));

        List<Meeting2.MeetingMember> members = meeting.getMembers();
        // Without members there is no requestee, so no details are produced and the row click does
        // nothing.
        if (members == null || members.isEmpty()) {
            return null;
        }
        Meeting2.MeetingMember member = members.get(0);
        details.setRequestee(buildLocation(member.getMemberId(), member.getFirstName(), member.getLastName(),
          member.getImageUrl(), member.getTitle(), member.getCompany()));
        // The duration field holds the invite status, which is read back as the status for
        // analytics.
        details.setDuration(member.getInviteStatusId());
        Meeting2.MeetingTime time = meeting.getTime2();
        if (time != null) {
            // Day and time both take the start time.
            details.setDay(time.getStartTime());
            details.setTime(time.getStartTime());
            details.setEndTime(time.getEndTime());
        }
        details.setLocation(meeting.getLocation());
        details.setReason(meeting.getDescription());
        return details;
    }

    private void bindStatusIcon(MeetingViewHolder holder, Meeting2.MeetingMember otherMember) {
        String userId = AppPreferences.getUserId(context);

        int status = otherMember.getInviteStatusId();
        String memberId = otherMember.getMemberId();

        // mutate gives this view its own drawable state, so recoloring one row's dot does not
        // recolor other rows that share the resource.
        GradientDrawable gradientDrawable = (GradientDrawable) holder.statusIcon.getDrawable().mutate();
        // Status 0 is orange when the current user is that member and gray otherwise, and 1 is
        // green; any other status leaves the current color.
        switch (status) {
            case 0:
                if (StringUtils.isNotBlank(memberId) && userId.equals(memberId)) {
                    gradientDrawable.setColor(androidx.core.content.ContextCompat.getColor(context, android.R.color.holo_orange_dark));
                } else {
                    gradientDrawable.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.dark_gray_text_color));
                }
                break;
            case 1:
                gradientDrawable.setColor(androidx.core.content.ContextCompat.getColor(context, android.R.color.holo_green_dark));
                break;
        }
        holder.statusIcon.setImageDrawable(gradientDrawable);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    private void trackSetButton(String meetingId, int status, String userId) {
        String myUserId = AppPreferences.getUserId(inflater.getContext());
        String meetingStatus = null;
        switch (status) {
            case 0:
                // pendingYourResponse only when the given user id is non-blank and equals the
                // current user's; a blank id gives pendingTheirResponse. Any status other than 0
                // or 1 leaves MeetingStatus null.
                if (StringUtils.isNotBlank(userId) && myUserId.equals(userId)) {
                    meetingStatus = "pendingYourResponse";
                } else {
                    meetingStatus = "pendingTheirResponse";
                }
                break;
            case 1:
                meetingStatus = "confirmed";
                break;
        }
        // Two events with the same properties: an action for the tap and a view for the details
        // screen.
        MetricBuilder.create().withMetricType("action")
          .withIdentifier("meetingDetailsSetButton")
          .withProperty("MeetingId", (Object) meetingId)
          .withProperty("MeetingStatus", (Object) meetingStatus)
          .send();
        MetricBuilder.create().withMetricType("view")
          .withIdentifier("meetingDetailsSet")
          .withProperty("MeetingId", (Object) meetingId)
          .withProperty("MeetingStatus", (Object) meetingStatus)
          .send();
    }

    private UserProfile buildLocation(String userId, String firstName, String lastName,
                                      String imageUrl, String position, String company) {
        // create is given no title or company, so those are set afterward; the name and id are set
        // a second time as well.
        UserProfile location = UserProfile.create(userId, firstName, lastName, imageUrl, null);
        location.setFirstName(firstName);
        location.setLastName(lastName);
        location.setUserId(userId);
        location.setTitle(position);
        location.setCompany(company);
        return location;
    }

    /**
     * One holder class serves both the header and the meeting rows, with its lookups done once per
     * inflated view.
     */
    static class MeetingViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView dateTime;
        TextView location;
        TextView status;
        ImageView statusIcon;
        TextView numScheduled;

        public MeetingViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.meeting_title);
            dateTime = itemView.findViewById(R.id.date_time);
            location = itemView.findViewById(R.id.location);
            status = itemView.findViewById(R.id.meeting_status);
            statusIcon = itemView.findViewById(R.id.status_indicator_icon);
            numScheduled = itemView.findViewById(R.id.num_scheduled);
        }
    }
}
