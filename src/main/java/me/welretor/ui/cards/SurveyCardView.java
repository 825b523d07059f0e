/*
 * Card that lists surveys as rows inside an inflated container. setSurveys clears the card,
 * inflates a new container and adds one row per survey. Rows for incomplete surveys use the action
 * bar color and open the survey start screen when tapped. Completed rows are grey, show a check
 * icon and have no click handler.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Survey;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.util.UiUtils;

public class SurveyCardView extends BaseCardView {

	private Context context;
	/**
	 * Replaced on each applyCardStyle call; rows are always added to the newest container.
	 */
	private LinearLayout surveyContainer;

	public SurveyCardView(Context context) {
        super(context);
		this.context = context;
        applyCardStyle();
    }

	public SurveyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
		this.context = context;
        applyCardStyle();
    }
	
	public void setSurveys(List<Survey> surveys) {
		// Removing all views first keeps repeated calls from stacking old containers and rows.
		removeAllViews();
        applyCardStyle();
		
		for(Survey survey : surveys) {
			addSurveyRow(survey);
		}
	}
	
	private void applyCardStyle() {
        surveyContainer = (LinearLayout) inflate(context, R.layout.survey_card,  null);
        addView(surveyContainer);
    }
	
	private void addSurveyRow(final Survey survey) {
		View item = inflate(context, R.layout.survey_card_item, null);
		TextView name = item.findViewById(R.id.survey_card_item_name);
		name.setText(survey.getName());
		if(!AppPreferences.isSurveyComplete(survey.getId(), survey.getItemId())) {
			name.setTextColor(UiUtils.getActionBarColor(context));
			// Incomplete surveys show no check icon, so any compound drawables are cleared.
			name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(StartSurveyFragmentActivity.newIntent(context, survey.getId(), survey.getItemId(), null));
				}
			});
		} else {
            // The check icon is tinted with the same grey as the text.
            int completedColor = ContextCompat.getColor(getContext(), R.color.gray_text_color);
			name.setTextColor(completedColor);
			name.setCompoundDrawablesWithIntrinsicBounds(null, null, UiUtils.getTintedDrawable(R.drawable.ic_check, context, completedColor), null);
		}
		surveyContainer.addView(item);
	}
}
