/*
 * Binds ScannedAttendee rows to the user_list_item layout. setAttendees swaps in a whole list and
 * redraws every row. Each row shows the trimmed full name, the scan time formatted by DateUtils2,
 * and a CircularPersonView built from a UserProfile of the attendee.
 */
package me.welretor.ui.agenda.attendeescan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.util.DateUtils2;
import me.welretor.views.CircularPersonView;

/**
 * Rows of the scanned attendees: picture, name and scan time.
 */
public class AttendeeListAdapter extends RecyclerView.Adapter<AttendeeListAdapter.AttendeeViewHolder> {

    private final Context context;
    /**
     * Starts empty so the adapter can be attached before any data arrives; getItemCount counts a
     * null list as zero rows.
     */
    private List<ScannedAttendee> attendees = new ArrayList<>();

    public AttendeeListAdapter(Context context) {
        this.context = context;
    }

    public List<ScannedAttendee> getAttendees() {
        return attendees;
    }

    /**
     * Keeps the given list itself rather than a copy, and redraws every row because no per-row
     * diff is made.
     */
    public void setAttendees(List<ScannedAttendee> attendees) {
        this.attendees = attendees;
        notifyDataSetChanged();
    }

    @Override
    public AttendeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttendeeViewHolder(LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AttendeeViewHolder holder, int position) {
        ScannedAttendee attendee = attendees.get(position);
        // trim drops the joining space when one name part is empty, so "Ann" and "" give "Ann"; a
        // null part prints as "null".
        holder.name.setText((attendee.firstName + " " + attendee.lastName).trim());
        // scanTime is read as milliseconds since the epoch.
        holder.time.setText(DateUtils2.formatTime(new Date(attendee.scanTime)));
        holder.picture.setPerson(UserProfile.create(attendee.userId, attendee.firstName, attendee.lastName, attendee.imageUrl, null), 1, null);
    }

    @Override
    public int getItemCount() {
        return attendees == null ? 0 : attendees.size();
    }

    static class AttendeeViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final CircularPersonView picture;

        AttendeeViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.user_list_item_text);
            time = (TextView) v.findViewById(R.id.user_list_item_description);
            picture = (CircularPersonView) v.findViewById(R.id.user_list_item_profile_image);
        }
    }
}
