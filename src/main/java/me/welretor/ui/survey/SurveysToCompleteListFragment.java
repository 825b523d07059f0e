/*
 * Fragment that lists the surveys handed to its activity as a serializable intent extra, drawing
 * each row with SurveyToCompleteRowItemView. When the extra is present it builds the adapter,
 * wires a click handler that logs a select metric and opens the survey, sends one view metric
 * listing the surveys' tracker values, and sets the title. When the extra is absent, the hosting
 * activity is finished. onResume redraws the rows so completion flags read from AppPreferences are
 * picked up again.
 */
package me.welretor.ui.survey;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.SurveyToComplete;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.StartSurveyFragmentActivity;

/**
 * Presents a generic list of surveys-to-complete.
 */
public class SurveysToCompleteListFragment extends BaseFragment {

    /**
     * Stays null when no list extra was passed; onResume checks this before redrawing.
     */
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.surveys_to_complete_list_fragment, container, false);
        if (getActivity().getIntent().hasExtra("surveyslist")) {
            // Unchecked cast: the extra must hold a List of SurveyToComplete. The same list object
            // backs both the adapter and the metric loop below.
            List<SurveyToComplete> listOfSurveys = (List<SurveyToComplete>)getActivity().getIntent().getSerializableExtra("surveyslist");
            listView = (ListView)view.findViewById(R.id.surveys_to_complete_list_view);
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // it.
            SurveyAdapter adapter = new SurveyAdapter(getActivity().getApplicationContext(), 0, listOfSurveys);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SurveyToComplete item = (SurveyToComplete)parent.getItemAtPosition(position);
                    MetricBuilder.create()
                            .withMetricType("action")
                            .withIdentifier("surveySelectButton")
                            .withProperty("View", "surveysToComplete")
                            .withProperty("SurveyId", item.getSurveyId())
                            .withProperty("ItemId", item.getItemId())
                            .withProperty("Index", position)
                            .send();
                    startActivity(StartSurveyFragmentActivity.createIntent(
                            getActivity(), item.getSurveyId(), item.getItemId(), null));
                }
            });

            // Surveys whose createTracker returns null are left out, so the Surveys property can
            // hold fewer entries than the list.
            List<ScreenTypeResolver.SettableValue> surveys = new ArrayList<>();
            for(SurveyToComplete stc : listOfSurveys) {
                ScreenTypeResolver.SettableValue surveyProperties = stc.createTracker();
                if (surveyProperties != null) {
                    surveys.add(surveyProperties);
                }
            }
            MetricBuilder.create()
                    .withMetricType("view")
                    .withIdentifier("surveysToComplete")
                    .withProperty("Surveys", surveys)
                    .send();

            setTitleFromResource(R.string.surveys_to_complete);
        } else {
            // if for some reason we weren't passed a list to display, leave
            getActivity().finish();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            // invalidateViews makes every visible row go through getView again, which re-reads
            // completion state.
            listView.invalidateViews();
        }
    }

    private static class SurveyAdapter extends ArrayAdapter<SurveyToComplete> {
        public SurveyAdapter(Context context, int resource, List<SurveyToComplete> listOfSurveys) {
            super(context, resource, listOfSurveys);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a row this adapter returned earlier, so the cast holds. Rebinding
            // overwrites every field, including the noPoints flag.
            SurveyToCompleteRowItemView surveyView = (SurveyToCompleteRowItemView)convertView;
            if (surveyView == null) {
                // The root of this row layout must be a SurveyToCompleteRowItemView, or this cast
                // fails.
                surveyView = (SurveyToCompleteRowItemView)LayoutInflater.from(getContext())
                        .inflate(R.layout.surveys_to_complete_row_item_view, parent, false);
            }
            surveyView.setSurveyToComplete(getItem(position));
            return surveyView;
        }
    }
}
