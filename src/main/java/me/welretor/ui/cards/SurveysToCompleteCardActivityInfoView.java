/*
 * Feed card listing surveys the user still has to complete. bindComment binds its views, shows the
 * total count, rebuilds the row container with up to three survey rows and adds a view-all row
 * when there are more. It then sends one impression with the survey trackers and the total. Each
 * row and the view-all link gets a click metric built in advance from the shared base builder, and
 * the metric is tracked after the matching screen is started.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.Metric;
import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.SurveyToComplete;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.survey.SurveyToCompleteRowItemView;
import me.welretor.ui.survey.SurveysToCompleteListFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.views.activityfeed.ActivityInfoView;

public class SurveysToCompleteCardActivityInfoView extends ActivityInfoView {
    @BindView(R.id.surveys_to_complete_card_row_container)
    ViewGroup mRowContainer;
    @BindView(R.id.surveys_to_complete_surveys_number)
    TextView mSurveyNumber;

    private Context context;
    private LayoutInflater inflater;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.surveys_to_complete_card;
    }

    public SurveysToCompleteCardActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    protected void bindComment(FeedActivity action) {
        // Binding happens on each bind rather than in the constructor, so the views are looked up
        // again before each use.
        ButterKnife.bind(this);
        if(action != null && action.getActivityContext() != null) {
            // The list is used without a null check, so the activity context must supply a list,
            // which may be empty.
            List<SurveyToComplete> surveys = action.getActivityContext().getSurveysToComplete();
            // Five surveys give three rows plus view-all; two surveys give two rows and no
            // view-all.
            int completeCount = Math.min(surveys.size(), 3);
            List<Object> impressionTrackers = new ArrayList<>();
            // The plural count uses the full size, not the number of rows shown.
            mSurveyNumber.setText(getResources().getQuantityString(R.plurals.surveys, surveys.size(), surveys.size()));
            // Clearing first lets the card be rebound without duplicate rows.
            mRowContainer.removeAllViews();
            for(int i = 0; i < completeCount; i++) {
                SurveyToComplete survey = surveys.get(i);
                addRow(survey, i);
                // createTracker is called again to add the tracker, and a survey without one is
                // left out of the impression list.
                if (survey.createTracker() != null) {
                    impressionTrackers.add(survey.createTracker());
                }
            }
            if(completeCount < surveys.size()) {
                addViewAllRow(surveys);
            }

            MetricBuilder.create()
                    .withMetricType("impression")
                    .withIdentifier("surveysToComplete")
                    .withProperty("Surveys", impressionTrackers)
                    .withProperty("Count", surveys.size())
                    .send();
        }
    }

    private void addRow(final SurveyToComplete survey, int index) {
        // Inflated with the container as parent, for layout params, but not attached; addView
        // below attaches it.
        SurveyToCompleteRowItemView item = (SurveyToCompleteRowItemView)inflater.inflate(R.layout.surveys_to_complete_row_item_view, mRowContainer, false);
        item.setSurveyToComplete(survey);
        // The metric is built once per row and captured, so every click on the row tracks the same
        // properties, including its index.
        final Metric metric = applyCardStyle()
                    .withProperty("SurveyId", (Object) survey.getSurveyId())
                    .withProperty("Index", index)
                    .withProperty("ItemId", (Object) survey.getItemId())
                    .withProperty("Type", (Object) "survey")
                    .build();

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(StartSurveyFragmentActivity.newIntent(context, survey.getSurveyId(), survey.getItemId(), null));
                metric.track();
            }
        });
        mRowContainer.addView(item);
    }

    private void addViewAllRow(final List<SurveyToComplete> surveys) {
        // Passing the container attaches the layout to it, so the returned view is the container
        // itself and the link is looked up inside it.
        View viewAllContainer = inflater.inflate(R.layout.view_all_surveys, mRowContainer);
        TextView viewAll = viewAllContainer.findViewById(R.id.surveys_to_complete_view_all_surveys);
        viewAll.setTextColor(UiUtils.getActionBarColor(context));
        // Null survey id, index and item id mark a view-all click.
        final Metric metric = applyCardStyle()
                .withProperty("Type", (Object) "viewAll")
                .withProperty("SurveyId", (Object) null)
                .withProperty("Index", (Object) null)
                .withProperty("ItemId", (Object) null)
                .build();

        viewAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The surveys are copied into a new ArrayList before being handed to the list
                // screen.
                context.startActivity(SurveysToCompleteListFragmentActivity.newIntent(context, new ArrayList<SurveyToComplete>(surveys)));
                metric.track();
            }
        });
    }

    /**
     * Shared base for both click metrics: an action metric tagged with the activities view.
     */
    private MetricBuilder applyCardStyle() {
        return MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("surveysToCompleteButton")
                .withProperty("View", (Object) "activities");
    }
}
