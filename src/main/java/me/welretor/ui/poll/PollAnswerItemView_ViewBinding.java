/*
 * Looks up the name label, percent label, progress bar and bar container of a PollAnswerItemView
 * by id in a source view and assigns them to its fields. The lookup fails if any view is missing
 * or has another type. unbind nulls those four fields.
 */
package me.welretor.ui.poll;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class PollAnswerItemView_ViewBinding implements Unbinder {
  private PollAnswerItemView target;

  public PollAnswerItemView_ViewBinding(PollAnswerItemView target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.poll_answer_name, "field 'mName'", TextView.class);
    target.mPercent = Utils.findRequiredViewAsType(source, R.id.poll_answer_percent, "field 'mPercent'", TextView.class);
    target.mProgressBar = Utils.findRequiredView(source, R.id.poll_answer_progress, "field 'mProgressBar'");
    target.mProgressBarContainer = Utils.findRequiredViewAsType(source, R.id.poll_answer_progress_container, "field 'mProgressBarContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PollAnswerItemView target = this.target;
    // A null target means an earlier unbind already cleared the fields, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mPercent = null;
    target.mProgressBar = null;
    target.mProgressBarContainer = null;
  }
}
