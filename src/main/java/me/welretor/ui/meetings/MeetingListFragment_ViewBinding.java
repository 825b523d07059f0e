/*
 * Looks up the pendingInvites and scheduledMeetings RecyclerViews in a MeetingListFragment's
 * inflated view and assigns them to its fields; findRequiredViewAsType fails when a view is
 * missing or has the wrong type. unbind clears both fields and drops the target, so a second call
 * throws.
 */
package me.welretor.ui.meetings;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class MeetingListFragment_ViewBinding implements Unbinder{
    private MeetingListFragment target;

    public MeetingListFragment_ViewBinding(MeetingListFragment target, View source) {
        this.target = target;

        target.pendingInvites = Utils.findRequiredViewAsType(source, R.id.pendingInvites, "field 'pendingInvites'", RecyclerView.class);
        target.scheduledMeetingsList = Utils.findRequiredViewAsType(source, R.id.scheduledMeetings, "field 'scheduledMeetingsList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        MeetingListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pendingInvites = null;
        target.scheduledMeetingsList = null;
    }
}
