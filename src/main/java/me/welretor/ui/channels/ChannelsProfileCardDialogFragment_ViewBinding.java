/*
 * Wires the views of a profile card dialog into fields of ChannelsProfileCardDialogFragment and
 * later clears them, following ButterKnife's Unbinder contract. The constructor looks up each view
 * by its resource id in the given source view and stores it in the fragment. unbind() releases
 * those references again and may run only once per binding.
 */
package me.welretor.ui.channels;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.CircularPersonView;

public class ChannelsProfileCardDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(). A null value marks the binding as already
   * released, which is how a second unbind() is detected.
   */
  private ChannelsProfileCardDialogFragment target;

  /**
   * Every lookup is required: Utils.findRequiredViewAsType throws if an id is absent from source
   * or the view is not of the expected class, and the quoted field name goes into that error
   * message. Fields assigned before a failing lookup stay set.
   */
  public ChannelsProfileCardDialogFragment_ViewBinding(
      ChannelsProfileCardDialogFragment target, View source) {
    this.target = target;

    target.mProfileNameTV = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'mProfileNameTV'", TextView.class);
    target.mProfileCompanyTV = Utils.findRequiredViewAsType(source, R.id.profile_company, "field 'mProfileCompanyTV'", TextView.class);
    target.mProfileTitleTV = Utils.findRequiredViewAsType(source, R.id.profile_title, "field 'mProfileTitleTV'", TextView.class);
    // The profile photo is cast to the app's own CircularPersonView, so the layout must hold a
    // view of that type under profile_pic.
    target.mProfilePhotoImageView = Utils.findRequiredViewAsType(source, R.id.profile_pic, "field 'mProfilePhotoImageView'", CircularPersonView.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", ImageView.class);
    target.mBlockButton = Utils.findRequiredViewAsType(source, R.id.block, "field 'mBlockButton'", LinearLayout.class);
    target.mChatButton = Utils.findRequiredViewAsType(source, R.id.chat, "field 'mChatButton'", LinearLayout.class);
    target.mFollowButton = Utils.findRequiredViewAsType(source, R.id.follow, "field 'mFollowButton'", LinearLayout.class);
    target.mBlockButtonImage = Utils.findRequiredViewAsType(source, R.id.block_button_image, "field 'mBlockButtonImage'", ImageView.class);
    target.mBlockButtonTV = Utils.findRequiredViewAsType(source, R.id.block_button_text, "field 'mBlockButtonTV'", TextView.class);
    target.mFollowButtonImage = Utils.findRequiredViewAsType(source, R.id.follow_button_image, "field 'mFollowButtonImage'", ImageView.class);
    target.mFollowButtonTV = Utils.findRequiredViewAsType(source, R.id.follow_button_text, "field 'mFollowButtonTV'", TextView.class);
    target.mChatButtonImage = Utils.findRequiredViewAsType(source, R.id.chat_button_image, "field 'mChatButtonImage'", ImageView.class);
    target.mChatButtonTV = Utils.findRequiredViewAsType(source, R.id.chat_button_text, "field 'mChatButtonTV'", TextView.class);
  }

  @Override
  public void unbind() {
    ChannelsProfileCardDialogFragment target = this.target;
    // Copying target into a local and nulling the field first means a repeated unbind() fails fast
    // with IllegalStateException instead of touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference stops the fragment from holding on to views of a layout that
    // has gone away.
    target.mProfileNameTV = null;
    target.mProfileCompanyTV = null;
    target.mProfileTitleTV = null;
    target.mProfilePhotoImageView = null;
    target.mCancel = null;
    target.mBlockButton = null;
    target.mChatButton = null;
    target.mFollowButton = null;
    target.mBlockButtonImage = null;
    target.mBlockButtonTV = null;
    target.mFollowButtonImage = null;
    target.mFollowButtonTV = null;
    target.mChatButtonImage = null;
    target.mChatButtonTV = null;
  }
}
