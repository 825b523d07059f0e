/*
 * Connects a SurveysToCompleteCardActivityInfoView's survey count text and row container fields to
 * views found by id in the source view, checking that each has the expected type. A missing or
 * mistyped view throws when the binding is constructed. unbind nulls both fields and drops the
 * target, so calling it twice throws IllegalStateException.
 */
package me.welretor.ui.cards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class SurveysToCompleteCardActivityInfoView_ViewBinding implements Unbinder {
    private SurveysToCompleteCardActivityInfoView target;

    public SurveysToCompleteCardActivityInfoView_ViewBinding(SurveysToCompleteCardActivityInfoView target, View source) {
        this.target = target;

        target.mSurveyNumber = Utils.findRequiredViewAsType(source, R.id.surveys_to_complete_surveys_number,
                "field 'mSurveyNumber'", TextView.class);
        target.mRowContainer = Utils.findRequiredViewAsType(source, R.id.surveys_to_complete_card_row_container,
                "field 'mRowContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        SurveysToCompleteCardActivityInfoView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSurveyNumber = null;
        target.mRowContainer = null;
    }
}
