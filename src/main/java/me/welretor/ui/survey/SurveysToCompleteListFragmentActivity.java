package me.welretor.ui.survey;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.SurveyToComplete;

/**
 * Lists the surveys still to complete; SurveysToCompleteListFragment reads them from the
 * "surveyslist" extra of this activity's intent.
 */
public class SurveysToCompleteListFragmentActivity extends TabFragmentActivity {

    public static Intent newIntent(Context context, ArrayList<SurveyToComplete> surveys) {
        Intent intent = new Intent(context, SurveysToCompleteListFragmentActivity.class);
        // The list goes in as a Serializable extra, so every SurveyToComplete must be
        // serializable.
        intent.putExtra("surveyslist", surveys);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        return new SurveysToCompleteListFragment();
    }
}
