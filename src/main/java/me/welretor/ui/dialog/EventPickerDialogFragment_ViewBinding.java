/*
 * Binds and unbinds the progress indicator view of EventPickerDialogFragment by id. The
 * constructor looks the view up as a required view of the expected type. unbind clears the field
 * and the target, and a second unbind throws IllegalStateException.
 */
package me.welretor.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.progressindicatorfab.FabProgressIndicatorView;

public class EventPickerDialogFragment_ViewBinding implements Unbinder {
  private EventPickerDialogFragment target;

  public EventPickerDialogFragment_ViewBinding(EventPickerDialogFragment target, View source) {
    this.target = target;

    target.mFabProgressIndicatorView = Utils.findRequiredViewAsType(source, R.id.event_picker_progress, "field 'mFabProgressIndicatorView'", FabProgressIndicatorView.class);
  }

  @Override
  public void unbind() {
    EventPickerDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFabProgressIndicatorView = null;
  }
}
