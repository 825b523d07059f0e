/*
 * Shows the start screen for a survey and opens the survey pager when the user taps start. A
 * cursor loader reads the survey row, either by list and survey id or by survey id alone, and the
 * first row becomes the survey. A completed survey is redirected to SurveyFinishedFragment through
 * a Handler. If no row is found, the activity ends with a toast, and any other survey is bound
 * into the views. The list id travels under the key itemId and the item id under activity_id.
 */
package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import me.welretor.analytics.MetricBuilder;
import me.welretor.db.provider.SurveysTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Survey;
import me.welretor.tasks.SurveyUpdateTask;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.util.UiUtils;
import me.welretor.views.ColoredButton;

public class SurveyStartFragment extends BaseFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {
    private View rootView;
    private Survey survey;

    /**
     * Holds the activity and survey weakly and, when a message arrives, swaps
     * SurveyFinishedFragment into root_container unless the activity is finishing; posting through
     * it runs the transaction after the loader callback returns.
     */
    private static class SurveyNavigationHandler extends Handler {
        private WeakReference<androidx.fragment.app.FragmentActivity> activityRef;
        private WeakReference<Survey> surveyRef;

        public SurveyNavigationHandler(androidx.fragment.app.FragmentActivity activity, Survey survey) {
            activityRef = new WeakReference<>(activity);
            surveyRef = new WeakReference<>(survey);
        }

        @Override
        public void handleMessage(Message msg) {
            androidx.fragment.app.FragmentActivity activity = activityRef.get();
            Survey survey = surveyRef.get();

            if (!activity.isFinishing()) {
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.root_container, SurveyFinishedFragment.newInstance(survey)).commit();
            }
        }
    }

    public static SurveyStartFragment newInstanceById(String surveyId, String listId, String itemId) {
        Bundle bundle = new Bundle();
        // The list id is stored under itemId and the item id under activity_id, the keys
        // onCreateLoader and the start click read back.
        bundle.putString("itemId", listId);
        bundle.putString("surveyId", surveyId);
        bundle.putSerializable("survey", null);
        bundle.putString("activity_id", itemId);
        SurveyStartFragment fragment = new SurveyStartFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static SurveyStartFragment newInstance(Survey survey, String activityId) {
        // Passes a null list id, so the loader looks the survey up by its id alone.
        return newInstanceWithActivity(survey, null, activityId);
    }

    public static SurveyStartFragment newInstanceWithActivity(Survey survey, String listId, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        bundle.putSerializable("surveyId", survey.getId());
        bundle.putString("itemId", listId);
        bundle.putString("activity_id", itemId);
        SurveyStartFragment fragment = new SurveyStartFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.start_survey, container, false);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri surveyUri;
        String surveyId = getArguments().getString("surveyId");
        String itemId = getArguments().getString("itemId");
        // A non-blank list id selects the list-scoped query, otherwise the survey id alone is
        // used. With neither, an id built from Integer.MIN_VALUE is queried, and if that returns
        // no row onLoadFinished shows the toast and finishes.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(itemId)) {
            surveyUri = SurveysTable.itemIdsUri(itemId, surveyId);
        } else if (org.apache.commons.lang3.StringUtils.isNotBlank(surveyId)) {
            surveyUri = SurveysTable.byIdUri(surveyId);
        } else {
            surveyUri = SurveysTable.byIdUri(Integer.toString(Integer.MIN_VALUE));
        }
        return new androidx.loader.content.CursorLoader(getActivity(), surveyUri, ListQueries.SurveyColumns.surveyColumns, null, null, "surveys.name COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        if (data.moveToFirst()) {
            this.survey = new Survey(data);
            // Redirecting needs an attached fragment for getActivity; a completed survey seen
            // while detached is bound into the views instead.
            if (isAdded() && this.survey.isCompleted()) {
                new SurveyNavigationHandler(getActivity(), this.survey).sendEmptyMessage(0);
            } else {
                bindSurveyViews();
            }
        } else {
            // Duration 1 is Toast.LENGTH_LONG; the activity then finishes since there is no survey
            // to show.
            Toast.makeText(getActivity(), R.string.Oops_COMMA_that_item_no_longer_exists_or_was_removed_from_the_app, 1).show();
            getActivity().finish();
        }
    }

    private void bindSurveyViews() {
        // Visibility 8 is GONE and 0 is VISIBLE: the spinner is removed and the loaded survey
        // content is shown.
        this.rootView.findViewById(R.id.survey_loading_spinner).setVisibility(8);
        this.rootView.findViewById(R.id.survey_container).setVisibility(0);
        ((TextView) this.rootView.findViewById(R.id.survey_name)).setText(this.survey.getName());
        String description = this.survey.getDescription();
        TextView view = this.rootView.findViewById(R.id.survey_description);
        if (!org.apache.commons.lang3.StringUtils.isBlank(description)) {
            view.setText(description);
        }
        ColoredButton startSurveyButton = this.rootView.findViewById(R.id.start_survey_button);
        startSurveyButton.setVisibility(0);
        startSurveyButton.setup(getString(R.string.start_survey), UiUtils.getActionBarColor((Context) getActivity()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String listId = SurveyStartFragment.this.getArguments().getString("itemId");
                String itemId = SurveyStartFragment.this.getArguments().getString("activity_id");
                // The submit task is started and the tap recorded before the pager opens; this
                // activity then finishes, so going back does not return to the start screen.
                SurveyUpdateTask.submitSurvey(SurveyStartFragment.this.survey.getId(), listId, null);
                SurveyStartFragment.this.trackStartClick(SurveyStartFragment.this.survey.getId());
                SurveyStartFragment.this.startActivity(SurveyPagerFragmentActivity.createIntentForItem(SurveyStartFragment.this.getActivity(), SurveyStartFragment.this.survey, listId, itemId));
                SurveyStartFragment.this.getActivity().finish();
            }
        });
    }

    private void trackStartClick(String surveyId) {
        // Records an action metric naming the button, the survey id and this screen's name.
        MetricBuilder.create().withMetricType("action").withIdentifier("startSurveyButton").withProperty("SurveyId", (Object) surveyId).withProperty("View", (Object) getScreenName()).send();
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
    }

    @Override
    public String getScreenName() {
        return "survey";
    }
}
