package me.welretor.ui.photofeed;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import me.welretor.kcwmh.walmartevents.R;

/**
 * Assigns mAddPhotoButton from the view passed to ButterKnife.bind in onCreateView.
 */
public class PhotoFeedFragment_ViewBinding implements Unbinder {
  private PhotoFeedFragment target;

  public PhotoFeedFragment_ViewBinding(PhotoFeedFragment target, View source) {
    this.target = target;

    target.mAddPhotoButton = Utils.a(source, R.id.photo_feed_add_photo, "field 'mAddPhotoButton'", FloatingActionButton.class);
  }
}
