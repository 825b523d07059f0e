/*
 * Opens the thank-you screen of a survey: createIntent stores the Survey under "survey", and
 * createDefaultFragment reads that extra back to build the SurveyFinishedFragment.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.Survey;

/**
 * Shows the thank-you screen of a completed survey.
 */
public class SurveyFinishedFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, Survey survey) {
        Intent intent = new Intent(context, SurveyFinishedFragmentActivity.class);
        intent.putExtra("survey", survey);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        // The key must match the one createIntent writes; a missing extra reaches newInstance as
        // null.
        return SurveyFinishedFragment.newInstance((Survey) getIntent().getSerializableExtra("survey"));
    }
}
