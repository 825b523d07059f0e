/*
 * Shows the closing screen of a submitted survey: its name, its description when not blank, and
 * the points earned. The survey arrives as a serialized argument. onCreateView restarts loader 0
 * on the activity's LoaderManager to read the survey's question rows in display order. When the
 * load finishes, a value from each question row is summed into the points line.
 */
package me.welretor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.db.provider.SurveyQuestionsTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Survey;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class SurveyFinishedFragment extends BaseFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = ClassNames.getClassName(SurveyFinishedFragment.class);
    private TextView pointsView;
    private Survey survey;

    public static SurveyFinishedFragment newInstance(Survey survey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        SurveyFinishedFragment fragment = new SurveyFinishedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.survey_finished, container, false);
        this.survey = (Survey) getArguments().getSerializable("survey");
        ((TextView) rootView.findViewById(R.id.survey_name)).setText(this.survey.getName());
        TextView view = rootView.findViewById(R.id.survey_description);
        if (!org.apache.commons.lang3.StringUtils.isBlank(this.survey.getDescription())) {
            view.setText(this.survey.getDescription());
        }
        this.pointsView = (TextView) rootView.findViewById(R.id.survey_points);
        // Started only after pointsView is assigned, since onLoadFinished writes to it.
        androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(0, null, this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleText(getString(R.string.survey_submitted));
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new androidx.loader.content.CursorLoader(getActivity(), SurveyQuestionsTable.surveyUri(this.survey.getId()), ListQueries.SurveyQuestionColumns.surveyQuestionColumns, null, null, "survey_display_order");
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        int points = 0;
        // Skipped while the fragment is detached, because getResources needs an attached fragment.
        if (isAdded()) {
            try {
                data.moveToFirst();
                while (!data.isAfterLast()) {
                    // Column 10 of each row is added in: values 5, 0 and 10 give 15 points and the
                    // plural string for 15.
                    points += data.getInt(10);
                    data.moveToNext();
                }
                if (points > 0) {
                    this.pointsView.setText(getResources().getQuantityString(R.plurals.points_earned_, points, new Object[]{Integer.valueOf(points)}));
                } else {
                    // With no points the line is set INVISIBLE (4), so it keeps its layout space.
                    this.pointsView.setVisibility(4);
                }
            } catch (IllegalStateException e) {
                // An IllegalStateException from the cursor or resources is logged instead of
                // propagating out of the callback.
                Logger.error(TAG, "IllegalStateException in onLoadFinished()", e);
            }
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
    }
}
