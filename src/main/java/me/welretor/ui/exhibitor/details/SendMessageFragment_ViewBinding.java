/*
 * Binds SendMessageFragment's three view fields from an inflated layout and clears them on unbind.
 * The constructor looks up each view by id and expected type. unbind nulls those fields and
 * forgets the target, so a second call throws IllegalStateException.
 */
package me.welretor.ui.exhibitor.details;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class SendMessageFragment_ViewBinding implements Unbinder {
  private SendMessageFragment target;

  public SendMessageFragment_ViewBinding(SendMessageFragment target, View source) {
    this.target = target;

    // The quoted description names the field in the error that findRequiredViewAsType raises when
    // the id is absent or the view has another type.
    target.mToEmailTextView = Utils.findRequiredViewAsType(source, R.id.send_message_fragment_to_email, "field 'mToEmailTextView'", TextView.class);
    target.mFromEmailTextView = Utils.findRequiredViewAsType(source, R.id.send_message_fragment_from_email, "field 'mFromEmailTextView'", TextView.class);
    target.mMessageEditText = Utils.findRequiredViewAsType(source, R.id.send_message_fragment_message, "field 'mMessageEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    SendMessageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToEmailTextView = null;
    target.mFromEmailTextView = null;
    target.mMessageEditText = null;
  }
}
