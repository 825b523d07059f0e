/*
 * Copies views from an inflated poll layout into a PollFragment's fields, then clears them again.
 * The constructor must run after that layout exists, because every lookup is required and fails
 * when its ID is absent. unbind releases the same fields so the fragment keeps no views after its
 * view is gone, and it can be called only once per binding.
 */
package me.welretor.ui.poll;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.ColoredButton;

public class PollFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only between construction and unbind; null means the bindings were already
   * cleared.
   */
  private PollFragment target;

  public PollFragment_ViewBinding(PollFragment target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.poll_title, "field 'mTitle'", TextView.class);
    target.mNumberOfResponses = Utils.findRequiredViewAsType(source, R.id.poll_number_of_responses, "field 'mNumberOfResponses'", TextView.class);
    target.mAnswersContainer = Utils.findRequiredViewAsType(source, R.id.poll_answers_container, "field 'mAnswersContainer'", LinearLayout.class);
    // The bottom button is bound twice, here and as the sole member of mSubmitAnswerOnlyViews
    // below, so both fields point at one view.
    target.mActionButton = Utils.findRequiredViewAsType(source, R.id.poll_bottom_button, "field 'mActionButton'", ColoredButton.class);
    target.mRefreshProgressBar = Utils.findRequiredViewAsType(source, R.id.poll_bottom_button_progress, "field 'mRefreshProgressBar'", ProgressBar.class);
    target.mRefreshProgressBarLoading = Utils.findRequiredViewAsType(source, R.id.poll_bottom_button_progress_indeterminate, "field 'mRefreshProgressBarLoading'", ProgressBar.class);
    // The five answer slots are gathered in layout order, answer 1 first; each lookup is required,
    // so none of them is null and the filter drops nothing.
    target.mAnswers = Utils.listFilteringNull(new PollAnswerItemView[] {
      Utils.findRequiredViewAsType(source, R.id.poll_answer_1, "field 'mAnswers'", PollAnswerItemView.class),
      Utils.findRequiredViewAsType(source, R.id.poll_answer_2, "field 'mAnswers'", PollAnswerItemView.class),
      Utils.findRequiredViewAsType(source, R.id.poll_answer_3, "field 'mAnswers'", PollAnswerItemView.class),
      Utils.findRequiredViewAsType(source, R.id.poll_answer_4, "field 'mAnswers'", PollAnswerItemView.class),
      Utils.findRequiredViewAsType(source, R.id.poll_answer_5, "field 'mAnswers'", PollAnswerItemView.class)
    });
    target.mSubmitAnswerOnlyViews = Utils.listFilteringNull(new View[] {
        Utils.findRequiredView(source, R.id.poll_bottom_button, "field 'mSubmitAnswerOnlyViews'")
    });
    target.mShowResultsOnlyViews = Utils.listFilteringNull(new View[] {
        Utils.findRequiredView(source, R.id.poll_bottom_syncing_container, "field 'mShowResultsOnlyViews'")
    });
  }

  @Override
  public void unbind() {
    PollFragment target = this.target;
    // A repeated unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so that the guard above catches any later call.
    this.target = null;

    target.mTitle = null;
    target.mNumberOfResponses = null;
    target.mAnswersContainer = null;
    target.mActionButton = null;
    target.mRefreshProgressBar = null;
    target.mRefreshProgressBarLoading = null;
    target.mAnswers = null;
    target.mSubmitAnswerOnlyViews = null;
    target.mShowResultsOnlyViews = null;
  }
}
