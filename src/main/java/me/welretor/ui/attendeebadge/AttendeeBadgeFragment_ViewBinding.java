/*
 * Connects the four badge views in a given layout to AttendeeBadgeFragment's fields and later
 * clears them. The constructor looks up each id as a required view of the expected type. unbind
 * nulls all four fields and drops its own reference, so a second call throws.
 */
package me.welretor.ui.attendeebadge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class AttendeeBadgeFragment_ViewBinding implements Unbinder {
    private AttendeeBadgeFragment target;

    public AttendeeBadgeFragment_ViewBinding(AttendeeBadgeFragment target, View source) {
        this.target = target;

        target.mCodeImage = Utils.findRequiredViewAsType(source, R.id.attendee_badge_code_image, "field 'mCodeImage'", ImageView.class);
        target.mEventNameTextView = Utils.findRequiredViewAsType(source, R.id.attendee_badge_event_name, "field 'mEventNameTextView'", TextView.class);
        target.mUserNameTextView = Utils.findRequiredViewAsType(source, R.id.attendee_badge_attendee_name, "field 'mUserNameTextView'", TextView.class);
        target.mUserIdentifierTextView = Utils.findRequiredViewAsType(source, R.id.attendee_badge_attendee_identifier, "field 'mUserIdentifierTextView'", TextView.class);
    }

  @Override
  public void unbind() {
    AttendeeBadgeFragment target = this.target;
    // Guards against unbinding twice once the target reference has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCodeImage = null;
    target.mEventNameTextView = null;
    target.mUserNameTextView = null;
    target.mUserIdentifierTextView = null;
  }
}
