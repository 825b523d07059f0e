/*
 * Base for survey question pages that reports analytics. onCreate reads the question from the
 * "survey_question" argument. onResume sends a view metric for the survey and the question, and
 * submitResponses sends an action metric carrying the given responses.
 */
package me.welretor.ui;

import android.os.Bundle;

import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver.SettableValue;
import me.welretor.model.SurveyQuestion;

/**
 * Base fragment for a survey question page, with analytics helpers.
 */
public abstract class SurveyQuestionFragment extends BaseFragment {
    /**
     * Set by a cast in onActivityCreated, so the host activity must be a
     * SurveyPagerFragmentActivity or that cast throws.
     */
    protected SurveyPagerFragmentActivity activity;
    protected SurveyQuestion surveyQuestion;
    protected String itemId;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.surveyQuestion = (SurveyQuestion)getArguments().getSerializable("survey_question");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (SurveyPagerFragmentActivity)getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume, before the metric below uses it.
        itemId = getArguments().getString("item_id");
        if (surveyQuestion != null) {
            // The view metric is sent only when there is a question and it has a non-blank survey
            // id.
            if (org.apache.commons.lang3.StringUtils.isNotBlank(surveyQuestion.getSurveyId())) {
                MetricBuilder metric = MetricBuilder.create()
                        .withMetricType("view")
                        .withIdentifier("surveyQuestion");
                // The value starts from the survey id, and setValue is handed the item id when
                // that is non-blank.
                SettableValue surveyValue = new SettableValue(surveyQuestion.getSurveyId());
                if (org.apache.commons.lang3.StringUtils.isNotBlank(itemId)) {
                    surveyValue.setValue(itemId);
                }
                metric.withProperty("Survey", surveyValue);
                metric.withProperty("SurveyQuestionId", (Object) surveyQuestion.getId()).send();
            }
        }
    }

    /**
     * Unlike onResume, there is no null check here, so surveyQuestion must already be set by
     * onCreate.
     */
    protected void submitResponses(List<String> responses) {
        MetricBuilder metric = MetricBuilder.create().withMetricType("action")
                .withIdentifier("submitSurveyResponseButton")
                .withProperty("SurveyId", (Object) surveyQuestion.getSurveyId())
                .withProperty("SurveyQuestionId", (Object) surveyQuestion.getId())
                .withProperty("SurveyResponses", responses)
                .withProperty("View", (Object) getScreenName());
        metric.send();
    }

    public String getScreenName() {
        return "surveyQuestion";
    }
}
