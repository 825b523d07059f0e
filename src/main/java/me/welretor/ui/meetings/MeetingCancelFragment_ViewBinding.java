/*
 * Binds and releases MeetingCancelFragment's view fields by id. The constructor looks up each
 * required view in the given root and writes it into the fragment's package-private fields. unbind
 * clears those fields again and can run only once per binding.
 */
package me.welretor.ui.meetings;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class MeetingCancelFragment_ViewBinding implements Unbinder {
  private MeetingCancelFragment target;

  public MeetingCancelFragment_ViewBinding(MeetingCancelFragment target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent, and the quoted field name appears in that
    // error.
    target.mCancelMeetingButton = Utils.findRequiredView(source, R.id.cancel_meeting_button, "field 'mCancelMeetingButton'");
    // The AsType variant also casts to the given class, failing with the field name in the message
    // if the view is of another type.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.cancel_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mMeetingButtonTitle = Utils.findRequiredViewAsType(source, R.id.meeting_button_title, "field 'mMeetingButtonTitle'", TextView.class);
    target.mMeetingtime = Utils.findRequiredViewAsType(source, R.id.meeting_time, "field 'mMeetingtime'", TextView.class);
    target.mCancelTitle = Utils.findRequiredViewAsType(source, R.id.cancel_title, "field 'mCancelTitle'", TextView.class);
    target.mCancelSubtitle = Utils.findRequiredViewAsType(source, R.id.cancel_subtitle, "field 'mCancelSubtitle'", TextView.class);
    target.mCancelReasonView = Utils.findRequiredView(source, R.id.meeting_cancel_reason, "field 'mCancelReasonView'");
    target.mCancelReasonText = Utils.findRequiredViewAsType(source, R.id.cancel_reason_text, "field 'mCancelReasonText'", TextView.class);
  }

  @Override
  public void unbind() {
    MeetingCancelFragment target = this.target;
    // A null target marks a binding that is already cleared, so a second unbind throws instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field stops the fragment from holding on to the old view tree.
    target.mCancelMeetingButton = null;
    target.mProgressBar = null;
    target.mMeetingButtonTitle = null;
    target.mMeetingtime = null;
    target.mCancelTitle = null;
    target.mCancelSubtitle = null;
    target.mCancelReasonView = null;
    target.mCancelReasonText = null;
  }
}
