/*
 * Binds FullProfileImageFragment's image view. The constructor looks up the required gallery view
 * in the inflated layout and stores it on the fragment. unbind clears that field once and throws
 * on a second call.
 */
package me.welretor.ui.user.profilev2;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class FullProfileImageFragment_ViewBinding implements Unbinder {
  private FullProfileImageFragment target;

  public FullProfileImageFragment_ViewBinding(FullProfileImageFragment target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.gallery_image_view, "field 'mImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    FullProfileImageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
  }
}
