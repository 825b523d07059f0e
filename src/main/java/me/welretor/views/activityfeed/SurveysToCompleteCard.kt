/*
 * Shows a feed card listing up to three incomplete surveys, plus a see-all button when more
 * remain. bind takes the surveys from the activity; bindSurveys hides every row, drops surveys
 * AppPreferences marks complete, binds the first ones and sends one impression metric, and its
 * result decides whether the see-all button is shown and wired. The companion builder is the
 * shared base for both the see-all click metric and each row's click metric.
 */
package me.welretor.views.activityfeed

import android.content.Context
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import me.welretor.AppPreferences
import me.welretor.analytics.MetricBuilder
import me.welretor.analytics.ScreenTypeResolver.SettableValue
import me.welretor.kcwmh.walmartevents.R
import me.welretor.model.SurveyToComplete
import me.welretor.model.activityfeed.Activity2
import me.welretor.ui.survey.SurveysToCompleteListFragmentActivity
import me.welretor.util.applyCardTheme
import me.welretor.util.applyEventTheme

internal class SurveysToCompleteCard(context: Context, set: AttributeSet?) : ConstraintLayout(context, set) {
    private val seeAllButton: View

    private val surveyItemViews: Array<SurveyToCompleteItemView>

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_card_survey_to_complete_content, this)
        this.seeAllButton = this.findViewById(R.id.seeAllSurveys)

        // Rows are indexed by position so bindSurveys can put the nth remaining survey into the
        // nth row; three rows match its cap of three.
        this.surveyItemViews = arrayOf(
                this.findViewById(R.id.survey1) as SurveyToCompleteItemView,
                this.findViewById(R.id.survey2) as SurveyToCompleteItemView,
                this.findViewById(R.id.survey3) as SurveyToCompleteItemView
        )

        val buttonBackground = this.seeAllButton.background
        // Only a ripple background gets the event theme; other drawables are left as they are.
        if (buttonBackground is RippleDrawable) {
            buttonBackground.applyEventTheme(getContext())
        }
        applyCardTheme()
    }

    fun bind(data: Activity2) {
        val surveys = data.activityContext.surveys

        if (this.bindSurveys(surveys)) {
            this.setupViewAllClick(surveys)
            this.seeAllButton.visibility = View.VISIBLE
        } else {
            this.seeAllButton.visibility = View.GONE
        }
    }

    // Shows up to three incomplete surveys; returns true when more remain than are shown.
    private fun bindSurveys(surveys: List<SurveyToComplete>): Boolean {
        // Hiding all rows first clears rows left visible by an earlier bind with more surveys.
        for (surveyItemView in this.surveyItemViews) {
            surveyItemView.visibility = View.GONE
        }

        val trackers = ArrayList<SettableValue>()
        val surveysRemaining = surveys.filter { !AppPreferences.isSurveyComplete(it.surveyId, it.itemId) }
        // E.g. 5 surveys with 1 complete leave 4 remaining, itemCount is 3, and the method returns
        // true, so see-all shows; with 2 remaining it returns false.
        val itemCount = surveysRemaining.size.coerceAtMost(3)
        for (itemIndex in 0 until itemCount) {
            val survey = surveysRemaining[itemIndex]

            val tracker = survey.createTracker()
            // Surveys without a tracker are still shown but left out of the impression's list.
            tracker?.let { trackers.add(it) }

            val surveyItemView = this.surveyItemViews[itemIndex]
            surveyItemView.visibility = View.VISIBLE
            surveyItemView.bind(survey, itemIndex)
        }

        // Count is the size of the full list, completed surveys included.
        this.trackImpression(trackers, surveys.size)
        return surveysRemaining.size > itemCount
    }

    private fun trackImpression(trackers: List<SettableValue>, size: Int) {
        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("surveysToComplete")
                .withProperty("Surveys", trackers)
                .withProperty("Count", size)
                .send()
    }

    private fun setupViewAllClick(surveys: List<SurveyToComplete>) {
        val metric = trackViewAllClick()
                .withProperty("Type", "viewAll")
                .withProperty("SurveyId", null)
                .withProperty("Index", null)
                .withProperty("ItemId", null)
                .build()

        this.seeAllButton.setOnClickListener {
            // Passes a copy of the full list, completed surveys included, to the list screen.
            context.startActivity(SurveysToCompleteListFragmentActivity.newIntent(context, ArrayList(surveys)))
            metric.track()
        }
    }

    companion object {
        /**
         * Starts from MetricBuilder.create() on every call, so each caller extends its own
         * builder.
         */
        fun trackViewAllClick(): MetricBuilder = MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("surveysToCompleteButton")
                .withProperty("View", "activities")
    }
}
