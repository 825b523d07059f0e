/*
 * Renders one incomplete survey as a row with title, session or misc label and points, and opens
 * that survey when tapped. bind fills the row and prebuilds the click metric from
 * SurveysToCompleteCard.trackViewAllClick with this survey's ids and its index in the card.
 */
package me.welretor.views.activityfeed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import me.welretor.kcwmh.walmartevents.R
import me.welretor.model.ListType
import me.welretor.model.SurveyToComplete
import me.welretor.ui.StartSurveyFragmentActivity

class SurveyToCompleteItemView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private val surveyTitleView: TextView
    private val sessionTitleView: TextView
    private val pointsView: TextView

    init {
        // attachToRoot is true, so the layout's views become children of this row and can be found
        // right after.
        LayoutInflater.from(context).inflate(R.layout.survey_to_complete_item, this, true)
        this.surveyTitleView = this.findViewById(R.id.surveyTitle)
        this.sessionTitleView = this.findViewById(R.id.sessionTitle)
        this.pointsView = this.findViewById(R.id.points)
    }

    fun bind(survey: SurveyToComplete, index: Int) {
        this.surveyTitleView.text = survey.surveyName
        // INVISIBLE keeps the space the points text takes, unlike GONE.
        this.pointsView.visibility = if (survey.surveyPoints == 0) View.INVISIBLE else View.VISIBLE
        // The count both picks the plural form and fills the format argument, e.g. 1 gives the
        // singular pts string.
        this.pointsView.text = this.resources.getQuantityString(R.plurals.pts, survey.surveyPoints, *arrayOf<Any>(survey.surveyPoints))
        this.pointsView.contentDescription = this.resources.getQuantityString(R.plurals.content_desc_survey_card_pts, survey.surveyPoints, survey.surveyPoints)
        val sessionTitle: CharSequence = if (survey.type == ListType.AGENDA) {
            this.resources.getString(R.string.Session_colon_VALUE, survey.itemName)
        } else {
            this.resources.getString(R.string.Misc_colon_VALUE, survey.itemName)
        }
        this.sessionTitleView.text = sessionTitle
        // Built once per bind and sent on each tap; rebinding replaces both the metric and the
        // click listener.
        val metric = SurveysToCompleteCard.trackViewAllClick().withProperty("SurveyId", survey.surveyId).withProperty("Index", index).withProperty("ItemId", survey.itemId).withProperty("Type", "survey").build()

        this.setOnClickListener {
            context.startActivity(StartSurveyFragmentActivity.newIntent(context, survey.surveyId, survey.itemId, null))
            metric.track()
        }
    }
}
