package me.welretor.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.Survey;

/**
 * Hosts the start screen of a survey. The survey is passed whole when the caller has it, or by id,
 * in which case SurveyStartFragment loads it from the database. itemId scopes the survey to an
 * item, and activityId is handed on to the question pager.
 */
public class StartSurveyFragmentActivity extends TabFragmentActivity {

    /**
     * Same as createIntent.
     */
    public static Intent newIntent(Context context, String surveyId, String itemId, String activityId) {
        return createIntent(context, surveyId, itemId, activityId);
    }

    public static Intent createIntent(Context context, String surveyId, String itemId, String activityId) {
        Intent intent = new Intent(context, StartSurveyFragmentActivity.class);
        intent.putExtra("surveyId", surveyId);
        intent.putExtra("itemId", itemId);
        // Read back in createDefaultFragment under "activity_id".
        intent.putExtra("activity_id", activityId);
        return intent;
    }

    public static Intent createIntent(Context context, Survey survey) {
        // A survey with no item and no activity.
        return createIntentForItem(context, survey, null, null);
    }

    public static Intent createIntentForItem(Context context, Survey survey, String itemId, String activityId) {
        Intent intent = createIntent(context, survey.getId(), itemId, activityId);
        // The id is put as well, but the whole survey is preferred when both are present.
        intent.putExtra("survey", survey);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        Intent intent = getIntent();
        Survey survey = (Survey) intent.getSerializableExtra("survey");
        String itemId = intent.getStringExtra("itemId");
        String activityId = intent.getStringExtra("activity_id");
        // Loading by id happens only when no whole survey was passed.
        if (survey != null) {
            return SurveyStartFragment.newInstanceWithActivity(survey, itemId, activityId);
        }
        return SurveyStartFragment.newInstanceById(intent.getStringExtra("surveyId"), itemId, activityId);
    }
}
