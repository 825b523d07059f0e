/*
 * Binds the three views of MessageComposeLayout by resource id and clears them on unbind,
 * following ButterKnife's Unbinder contract.
 */
package me.welretor.ui.channels;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class MessageComposeLayout_ViewBinding implements Unbinder {
  private MessageComposeLayout target;

  public MessageComposeLayout_ViewBinding(MessageComposeLayout target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has the wrong type, and the
    // join button must be the app's ChannelJoinButton.
    target.mInputMsgEditText = Utils.findRequiredViewAsType(source, R.id.input_msg_text, "field 'mInputMsgEditText'", EditText.class);
    target.mChannelJoinButton = Utils.findRequiredViewAsType(source, R.id.topic_join_button, "field 'mChannelJoinButton'", ChannelJoinButton.class);
    target.mSendButton = Utils.findRequiredViewAsType(source, R.id.message_post_button, "field 'mSendButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    MessageComposeLayout target = this.target;
    // Nulling target before the fields makes a second unbind() throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputMsgEditText = null;
    target.mChannelJoinButton = null;
    target.mSendButton = null;
  }
}
