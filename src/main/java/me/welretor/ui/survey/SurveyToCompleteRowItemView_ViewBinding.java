/*
 * Binding class behind ButterKnife.bind for the row view. The constructor looks up each of the
 * four child views in source by id and stores it in the target's field, throwing if a view is
 * absent or of the wrong type. unbind clears those fields.
 */
package me.welretor.ui.survey;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class SurveyToCompleteRowItemView_ViewBinding implements Unbinder {
  private SurveyToCompleteRowItemView target;

  public SurveyToCompleteRowItemView_ViewBinding(SurveyToCompleteRowItemView target, View source) {
    this.target = target;

    target.mSurveyNameView = Utils.findRequiredViewAsType(source, R.id.surveys_to_complete_row_survey_name, "field 'mSurveyNameView'", TextView.class);
    target.mItemNameView = Utils.findRequiredViewAsType(source, R.id.surveys_to_complete_row_item_name, "field 'mItemNameView'", TextView.class);
    target.mPointsView = Utils.findRequiredViewAsType(source, R.id.surveys_to_complete_row_points, "field 'mPointsView'", TextView.class);
    target.mCheckmarkView = Utils.findRequiredViewAsType(source, R.id.surveys_to_complete_row_checkmark, "field 'mCheckmarkView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SurveyToCompleteRowItemView target = this.target;
    // unbind may run only once. The target reference is nulled first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSurveyNameView = null;
    target.mItemNameView = null;
    target.mPointsView = null;
    target.mCheckmarkView = null;
  }
}
