/*
 * Shows a list of booth staff below a fixed header row and reports which row was tapped. The
 * fragment hands over the list through setStaffList. getStaff shifts every adapter position by
 * one, so position 0 is the header and position n maps to list index n-1. createStaffHolder
 * inflates the same row layout for both kinds of row, and bindStaffHolder switches the icon and
 * avatar to tell them apart. A tap sends a metric for staff rows, then posts the chosen profile
 * (null for the header) on the default EventBus with tag 1.
 */
package me.welretor.ui.requestmeeting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.events.Tagged;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.views.CircularPersonView;

public class BoothStaffAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so getItemCount returns 1 (the header alone) before setStaffList is called.
     * setStaffList keeps the caller's list reference as given, so a null list would fail on the
     * next size or get call.
     */
    private List<UserProfile> staffList = new ArrayList<>();
    /**
     * Set on the first onCreateViewHolder call from the parent's context. bindStaffHolder reads
     * strings and drawables through it, so binding relies on a holder having been created first.
     */
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStaffHolder((StaffViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStaffHolder(parent, viewType);
    }

    public void setStaffList(List<UserProfile> staffList) {
        this.staffList = staffList;
        // Rebinds every row, header included, because the row count also changes with the new
        // list.
        notifyDataSetChanged();
    }

    public StaffViewHolder createStaffHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.request_people_row, parent, false);
        return new StaffViewHolder(view);
    }

    public void bindStaffHolder(final StaffViewHolder holder, final int position) {
        if (position == 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.GONE);
            holder.icon.setBackground(ContextCompat.getDrawable(inflater.getContext(), R.drawable.userplus));
            holder.nameText.setText(inflater.getContext().getString(R.string.choose_booth_staff));
            holder.titleText.setText(inflater.getContext().getString(R.string.pick_staff_member));
        } else {
            UserProfile staff = getStaff(position);

            // The icon is hidden on staff rows; the header branch shows it again and hides the
            // avatar.
            holder.icon.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.avatar.setPerson(staff, 1, null);
            holder.nameText.setText(staff.getDisplayName());
            holder.titleText.setText(staff.getTitle());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than captured at bind time, so
                // the tap maps to the row's current place. Position 0 yields a null profile, which
                // trackStaffClick skips but the posted event still carries.
                int adapterPosition = holder.getAdapterPosition();
                UserProfile userProfile = getStaff(adapterPosition);
                trackStaffClick(userProfile);
                EventBus.getDefault().post(new Tagged<>(new ValueHolder<>(userProfile), 1));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra row is the header. With three staff this returns 4, and positions 1 to 3 map
        // to list indices 0 to 2.
        return staffList.size() + 1;
    }

    // Position 0 is the header row, staff members start at position 1
    protected UserProfile getStaff(int position) {
        if (position == 0) {
            return null;
        } else {
            return staffList.get(position-1);
        }
    }

    private void trackStaffClick(UserProfile userProfile) {
        if (userProfile != null) {
            MetricBuilder metricBuilder = MetricBuilder.create().withMetricType("action")
                    .withIdentifier("meetingBoothStaffDetailButton")
                    .withProperty("UserId", (Object) userProfile.getUserId());
            metricBuilder.send();
        }
    }
    /**
     * Looks up the row's four views once per inflated row, so each bind only sets values on them.
     */
    static class StaffViewHolder extends RecyclerView.ViewHolder {
        CircularPersonView avatar;
        ImageView icon;
        TextView nameText;
        TextView titleText;

        public StaffViewHolder(View itemView) {
            super(itemView);
            avatar = (CircularPersonView) itemView.findViewById(R.id.user_image);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            nameText = (TextView) itemView.findViewById(R.id.name);
            titleText = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
