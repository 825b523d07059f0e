/*
 * Binds and releases the add-photo button field of PhotoFeedFragment. The constructor looks the
 * button up by id in the given root view and fails if it is missing or is not a
 * FloatingActionButton. unbind clears the field once and throws IllegalStateException on a second
 * call.
 */
package me.welretor.ui.photofeed;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import me.welretor.kcwmh.walmartevents.R;

public class PhotoFeedFragment_ViewBinding implements Unbinder {
  private PhotoFeedFragment target;

  public PhotoFeedFragment_ViewBinding(PhotoFeedFragment target, View source) {
    this.target = target;

    target.mAddPhotoButton = Utils.findRequiredViewAsType(source, R.id.photo_feed_add_photo, "field 'mAddPhotoButton'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    PhotoFeedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddPhotoButton = null;
  }
}
