/*
 * Fills the eight view fields of MeetingDeclineFragment from an inflated view and nulls them again
 * on unbind. The two steps must run in that order, and unbind may run only once.
 */
package me.welretor.ui.meetings;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class MeetingDeclineFragment_ViewBinding implements Unbinder {
  private MeetingDeclineFragment target;

  /**
   * Each lookup is required, so a missing id or wrong view type throws with the field name in the
   * message.
   */
  public MeetingDeclineFragment_ViewBinding(MeetingDeclineFragment target, View source) {
    this.target = target;

    target.mReasonText = Utils.findRequiredViewAsType(source, R.id.reasonText, "field 'mReasonText'", TextView.class);
    target.mDeclineMeetingButton = Utils.findRequiredView(source, R.id.decline_meeting_button, "field 'mDeclineMeetingButton'");
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.decline_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mMeetingButtonTitle = Utils.findRequiredViewAsType(source, R.id.meeting_button_title, "field 'mMeetingButtonTitle'", TextView.class);
    target.mMeetingtime = Utils.findRequiredViewAsType(source, R.id.meeting_time, "field 'mMeetingtime'", TextView.class);
    target.mDeclineTitle = Utils.findRequiredViewAsType(source, R.id.decline_title, "field 'mDeclineTitle'", TextView.class);
    target.mDeclineSubtitle = Utils.findRequiredViewAsType(source, R.id.decline_subtitle, "field 'mDeclineSubtitle'", TextView.class);
    target.mDeclineReasonView = Utils.findRequiredView(source, R.id.decline_reason, "field 'mDeclineReasonView'");
  }

  @Override
  public void unbind() {
    MeetingDeclineFragment target = this.target;
    // The target is cleared first, so a second unbind fails here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the references keeps the fragment from holding the destroyed view tree.
    target.mReasonText = null;
    target.mDeclineMeetingButton = null;
    target.mProgressBar = null;
    target.mMeetingButtonTitle = null;
    target.mMeetingtime = null;
    target.mDeclineTitle = null;
    target.mDeclineSubtitle = null;
    target.mDeclineReasonView = null;
  }
}
