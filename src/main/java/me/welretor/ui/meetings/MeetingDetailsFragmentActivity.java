/*
 * Starts the meeting details screen from either a whole Meeting or a meeting id. A request
 * carrying only an id is resolved by scanning the stored meetings. The showActions flag passes
 * through to MeetingDetailsFragment, and it defaults to false when absent.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.dao.MeetingDao;
import me.welretor.db.tables.MeetingTable;
import me.welretor.model.Meeting;
import me.welretor.model.Meeting2;
import me.welretor.util.Logger;

/**
 * Screen with the details of one meeting, given whole or by its id (as a deep link gives it).
 */
public class MeetingDetailsFragmentActivity extends TabFragmentActivity {

    public static Intent createRequestIntent(Context context, Meeting meeting, boolean showActions) {
        Intent intent = new Intent(context, MeetingDetailsFragmentActivity.class);
        intent.putExtra("meeting", meeting);
        intent.putExtra("showActions", showActions);
        return intent;
    }

    public static Intent createMeetingIdIntent(Context context, String meetingId, boolean showActions) {
        Intent intent = new Intent(context, MeetingDetailsFragmentActivity.class);
        intent.putExtra("meetingId", meetingId);
        intent.putExtra("showActions", showActions);
        return intent;
    }

    /**
     * A meeting id that matches no stored meeting opens nothing.
     */
    @Override
    protected Fragment createDefaultFragment() {
        Intent intent = getIntent();
        boolean showActions = intent.getBooleanExtra("showActions", false);
        Meeting meeting = (Meeting) intent.getSerializableExtra("meeting");
        // A whole meeting in the intent wins over an id, and the id is looked up only when no
        // meeting came.
        if (meeting == null && intent.hasExtra("meetingId")) {
            meeting = findMeeting(intent.getStringExtra("meetingId"));
        }
        if (meeting == null) {
            Logger.error("MeetingDetailsFragmentActivity: no meeting to show");
            // No fragment is created when neither extra leads to a meeting.
            return null;
        }
        return MeetingDetailsFragment.newInstance(meeting, showActions);
    }

    private static Meeting findMeeting(String meetingId) {
        // Every stored meeting is read and wrapped in turn, and the first one whose id matches is
        // returned.
        for (MeetingTable table : new MeetingDao().getAllMeetings()) {
            Meeting2 meeting = new Meeting2(table);
            if (meetingId.equals(meeting.getMeetingId())) {
                // The stored record is converted to the flat Meeting form that the fragment
                // expects.
                return Meeting.fromRequest(meeting);
            }
        }
        return null;
    }
}
