/*
 * Binds CropFragment's crop view: the constructor looks up the required CropImageView by its id in
 * the inflated view, and unbind clears the field, throwing IllegalStateException if called a
 * second time.
 */
package me.welretor.image;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.theartofdev.edmodo.cropper.CropImageView;

import me.welretor.kcwmh.walmartevents.R;

public class CropFragment_ViewBinding implements Unbinder {
  private CropFragment target;

  public CropFragment_ViewBinding(CropFragment target, View source) {
    this.target = target;

    target.mCropImageView = Utils.findRequiredViewAsType(source, R.id.crop_image_view, "field 'mCropImageView'", CropImageView.class);
  }

  @Override
  public void unbind() {
    CropFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCropImageView = null;
  }

}
