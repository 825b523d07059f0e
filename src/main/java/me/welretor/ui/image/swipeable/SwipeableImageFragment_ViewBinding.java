/*
 * Binds the PhotoView field of SwipeableImageFragment and clears it again: the constructor looks
 * the view up by id in the inflated root, and unbind sets the field back to null. unbind may run
 * only once per binding object.
 */
package me.welretor.ui.image.swipeable;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;

import me.welretor.kcwmh.walmartevents.R;

public class SwipeableImageFragment_ViewBinding implements Unbinder {
  private SwipeableImageFragment target;

  public SwipeableImageFragment_ViewBinding(SwipeableImageFragment target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageview_details, "field 'mImageView'", PhotoView.class);
  }

  @Override
  public void unbind() {
    SwipeableImageFragment target = this.target;
    // A second unbind call throws here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at the check above.
    this.target = null;

    target.mImageView = null;
  }
}
