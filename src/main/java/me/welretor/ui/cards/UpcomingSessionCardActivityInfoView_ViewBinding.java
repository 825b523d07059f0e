/*
 * Binds the six view fields of UpcomingSessionCardActivityInfoView to views under a source root
 * and clears them on unbind, which may run only once per binding.
 */
package me.welretor.ui.cards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;

public class UpcomingSessionCardActivityInfoView_ViewBinding implements Unbinder {
  private UpcomingSessionCardActivityInfoView target;

  public UpcomingSessionCardActivityInfoView_ViewBinding(UpcomingSessionCardActivityInfoView target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when its id is absent under source or the view has a
    // different type. The first failing lookup stops the constructor.
    target.mSessionTime = Utils.findRequiredViewAsType(source, R.id.upcoming_session_time, "field 'mSessionTime'", TextView.class);
    target.mSessionLocation = Utils.findRequiredViewAsType(source, R.id.upcoming_session_location, "field 'mSessionLocation'", TextView.class);
    target.mSessionName = Utils.findRequiredViewAsType(source, R.id.upcoming_session_name, "field 'mSessionName'", TextView.class);
    target.mSessionAttendingContainer = Utils.findRequiredViewAsType(source, R.id.upcoming_session_attending_container, "field 'mSessionAttendingContainer'", ViewGroup.class);
    target.mSessionAttendingCount = Utils.findRequiredViewAsType(source, R.id.upcoming_session_attending_textview, "field 'mSessionAttendingCount'", TextView.class);
    target.mSessionFacepile = Utils.findRequiredViewAsType(source, R.id.upcoming_session_facepile, "field 'mSessionFacepile'", HorizontalPersonListView.class);
  }

  @Override
  public void unbind() {
    UpcomingSessionCardActivityInfoView target = this.target;
    // target is cleared just below, so a repeat call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All six fields are nulled so the view keeps no references after unbinding.
    target.mSessionTime = null;
    target.mSessionLocation = null;
    target.mSessionName = null;
    target.mSessionAttendingContainer = null;
    target.mSessionAttendingCount = null;
    target.mSessionFacepile = null;
  }
}
