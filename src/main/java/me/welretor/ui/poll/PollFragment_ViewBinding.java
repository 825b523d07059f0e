package me.welretor.ui.poll;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.c_2;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.ColoredButton;

public class PollFragment_ViewBinding implements Unbinder {
  private PollFragment target;

  public PollFragment_ViewBinding(PollFragment target, View source) {
    this.target = target;

    target.mTitle = c_2.a(source, R.id.poll_title, "field 'mTitle'", TextView.class);
    target.mNumberOfResponses = c_2.a(source, R.id.poll_number_of_responses, "field 'mNumberOfResponses'", TextView.class);
    target.mAnswersContainer = c_2.a(source, R.id.poll_answers_container, "field 'mAnswersContainer'", LinearLayout.class);
    target.mActionButton = c_2.a(source, R.id.poll_bottom_button, "field 'mActionButton'", ColoredButton.class);
    target.mRefreshProgressBar = c_2.a(source, R.id.poll_bottom_button_progress, "field 'mRefreshProgressBar'", ProgressBar.class);
    target.mRefreshProgressBarLoading = c_2.a(source, R.id.poll_bottom_button_progress_indeterminate, "field 'mRefreshProgressBarLoading'", ProgressBar.class);
    target.mAnswers = c_2.b(new PollAnswerItemView[] {
      c_2.a(source, R.id.poll_answer_1, "field 'mAnswers'", PollAnswerItemView.class),
      c_2.a(source, R.id.poll_answer_2, "field 'mAnswers'", PollAnswerItemView.class),
      c_2.a(source, R.id.poll_answer_3, "field 'mAnswers'", PollAnswerItemView.class),
      c_2.a(source, R.id.poll_answer_4, "field 'mAnswers'", PollAnswerItemView.class),
      c_2.a(source, R.id.poll_answer_5, "field 'mAnswers'", PollAnswerItemView.class)
    });
    target.mSubmitAnswerOnlyViews = c_2.b(new View[] {
        c_2.a(source, R.id.poll_bottom_button, "field 'mSubmitAnswerOnlyViews'")
    });
    target.mShowResultsOnlyViews = c_2.b(new View[] {
        c_2.a(source, R.id.poll_bottom_syncing_container, "field 'mShowResultsOnlyViews'")
    });
  }
}
