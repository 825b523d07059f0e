/*
 * Custom row view that inflates its own layout, binds four child views, and fills them from a
 * SurveyToComplete: the survey name, the item name, a points badge tinted in the action bar
 * colour, and a checkmark for completed surveys. setSurveyToComplete calls setPoints before
 * setCompleted because setCompleted reads the noPoints flag that setPoints records. In the reverse
 * order, the badge would be shown or hidden using the previous survey's points. Completion state
 * is looked up in AppPreferences by survey id and item id on every bind.
 */
package me.welretor.ui.survey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.AppPreferences;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.SurveyToComplete;
import me.welretor.ui.util.UiUtils;

/**
 * Presents a single row item of a surveys-to-complete list, containing: survey
 * name, item name, points (if any), and a completed check marker.
 */
public class SurveyToCompleteRowItemView extends RelativeLayout {
    @BindView(R.id.surveys_to_complete_row_survey_name)
    TextView mSurveyNameView;
    @BindView(R.id.surveys_to_complete_row_item_name)
    TextView mItemNameView;
    @BindView(R.id.surveys_to_complete_row_points)
    TextView mPointsView;
    @BindView(R.id.surveys_to_complete_row_checkmark)
    ImageView mCheckmarkView;

    /**
     * True when the last value passed to setPoints was zero. Only setCompleted reads it, to keep
     * the badge hidden for surveys that carry no points.
     */
    private boolean noPoints;

    /**
     * All three constructors end in init, so inflation and binding happen however the view is
     * created, including from XML.
     */
    public SurveyToCompleteRowItemView(Context context) {
        super(context);
        init();
    }

    public SurveyToCompleteRowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SurveyToCompleteRowItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setSurveyToComplete(SurveyToComplete surveyToComplete) {
        setSurveyName(surveyToComplete.getSurveyName());
        setItemName(surveyToComplete.getItemName());
        setPoints(surveyToComplete.getSurveyPoints());
        setCompleted(AppPreferences.isSurveyComplete(surveyToComplete.getSurveyId(),
                surveyToComplete.getItemId()));
    }

    public void setSurveyName(String surveyName) {
        mSurveyNameView.setText(surveyName);
    }

    public void setItemName(String itemName) {
        mItemNameView.setText(itemName);
    }

    public void setPoints(int points) {
        // noPoints follows the latest value, so a recycled row shows its points badge again when
        // not completed.
        noPoints = points == 0;
        // The plural form is chosen by points, and points is also the format argument: 1 picks the
        // singular string and 5 the plural. A zero still sets text even though the badge then
        // stays hidden.
        mPointsView.setText(getResources().getQuantityString(R.plurals.pts, points, points));
    }

    public void setCompleted(boolean completed) {
        // Completed rows hide the badge with INVISIBLE rather than GONE, so it keeps its space in
        // the layout while the tinted dot shows.
        if (completed) {
            mPointsView.setVisibility(INVISIBLE);
            mCheckmarkView.setVisibility(VISIBLE);
            mCheckmarkView.setImageDrawable(UiUtils.getTintedDrawable(R.drawable.survey_selected_dot,
                    getContext(), UiUtils.getActionBarColor(getContext())));
        } else {
            if (noPoints) {
                mPointsView.setVisibility(INVISIBLE);
            } else {
                mPointsView.setVisibility(VISIBLE);
            }
            mCheckmarkView.setVisibility(GONE);
        }
    }

    private void init() {
        // Inflating with attachToRoot true adds the layout's children to this view. It must come
        // before ButterKnife.bind, which throws if any of the bound ids is missing.
        LayoutInflater.from(getContext()).inflate(R.layout.surveys_to_complete_row_item, this, true);
        ButterKnife.bind(this);
        mPointsView.setTextColor(UiUtils.getActionBarColor(getContext()));
        mPointsView.setBackground(UiUtils.getTintedDrawable(R.drawable.rounded_border, getContext(), UiUtils.getActionBarColor(getContext())));
    }
}
