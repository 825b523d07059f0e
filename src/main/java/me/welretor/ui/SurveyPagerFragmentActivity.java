/*
 * Shows a survey's questions one per page in a pager the user cannot swipe, and moves forward only
 * through requestLocationPermission. The survey and the optional item and activity ids come from
 * the intent. onCreate starts a loader for the questions in display order, and onLoadFinished
 * builds an adapter with one fragment per row, then jumps to the first unanswered question.
 * Passing the last page marks the survey completed and submits it; the callback opens the finished
 * screen and closes this activity. The adapter keeps the loader's cursor and moves it on each page
 * change.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.DatabaseContracts;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Survey;
import me.welretor.model.SurveyQuestion;
import me.welretor.tasks.SurveyUpdateTask;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.util.UiUtils;
import me.welretor.views.CustomViewPager;
import me.welretor.views.UnderlinePageIndicator;

public class SurveyPagerFragmentActivity extends TabFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {


    private String itemId;
    private String activityId;
    private CustomViewPager viewPager;
    private Survey survey;
    private UnderlinePageIndicator pageIndicator;


    public static Intent createIntent(Context context, Survey survey){
        Intent i = new Intent(context, SurveyPagerFragmentActivity.class);
        i.putExtra("survey", survey);
        return  i;

    }

    /**
     * Without this variant itemId is null, and createFragmentAt then picks the question-fragment
     * factories that take only the activity id.
     */
    public static Intent createIntentForItem(Context context, Survey survey, String itemId, String activityId){
        Intent i = new Intent(context, SurveyPagerFragmentActivity.class);
        i.putExtra("survey", survey);
        i.putExtra("itemId", itemId);
        i.putExtra("activity_id", activityId);
        return  i;

    }

    public void requestLocationPermission(){
        // Example: on page 2 of 5 (index 1), index 2 is shown; once the last index is reached, the
        // survey is submitted instead of advancing.
        int nextIndex = viewPager.getCurrentItem() + 1;
        if (nextIndex < viewPager.getAdapter().getCount())
            viewPager.setCurrentItem(nextIndex, true);
        else {
            // Last question reached: mark the survey completed and hand it off before leaving
            survey.setCompleted(true);
            SurveyPagerFragmentActivity activity = this;
            // navigateBack is passed as the callback, so the finished screen opens only when the
            // task invokes it.
            SurveyUpdateTask.submitSurveyAndMark(survey.getId(), itemId, () -> activity.navigateBack());
        }
    }

    private void navigateBack() {
        startActivity(SurveyFinishedFragmentActivity.createIntent(this, survey));
        // The finished screen is started before finish, so the user lands on it rather than on the
        // previous screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle state) {
            super.onCreate(state);
        FrameLayout container = this.findViewById(R.id.root_container);
        container.addView(getLayoutInflater().inflate(R.layout.activity_singlepane_empty, null));

        // onCreateLoader reads the survey's id, so the intent must carry a survey.
        survey = (Survey) getIntent().getSerializableExtra("survey");
        itemId = getIntent().getStringExtra("itemId");
        activityId = getIntent().getStringExtra("activity_id");

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        viewPager.setVisibility(View.VISIBLE);
        // With swiping off, pages change only from code and through the page indicator.
        viewPager.setSwipeEnabled(false);
        pageIndicator = (UnderlinePageIndicator) findViewById(R.id.pager_indicator);
        pageIndicator.setVisibility(View.VISIBLE);
        String color = AppPreferences.getPrimaryColor(this);
        pageIndicator.setBackgroundColor(UiUtils.parseColorOrFallback(color, R.color.action_bar_background, this));

        LoaderManager.getInstance(this).restartLoader(0, null, this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if(survey!= null) {
            MetricBuilder.create().withMetricType("view").withIdentifier("survey").withProperty("SurveyId", (Object) survey.getId()).send();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = DatabaseContracts.SurveyQuestionsTable.surveyUri(survey.getId());
        // Ordering by "survey_display_order" makes the cursor position equal the page index.
        return new CursorLoader(this, uri, ListQueries.SurveyQuestionColumns.surveyQuestionColumns, null, null, "survey_display_order");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A new adapter is built on every load and holds this cursor for its page logic.
        SurveyPagerAdapter adapter = new SurveyPagerAdapter(viewPager, data);
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);

        pageIndicator.setOnPageChangeListener(adapter);

        // With no questions, the constructor's subtitle, "1 of 0", stays in place.
        if (!data.moveToFirst())
            return;
        // Column 4 holds the value checked against the answered state. The loop stops at the first
        // unanswered row; for example, if the first two questions are answered, the pager opens at
        // index 2, shown as question 3.
        while (AppPreferences.isSurveyAnswered(data.getString(4), itemId) && data.moveToNext()) {
        }

        int itemIndex = data.getPosition();
        pageIndicator.setCurrentItem(itemIndex);
        setSubtitleText(getString(R.string.question_n_of_n, itemIndex + 1, data.getCount()));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    // The SurveyPagerAdapter has an implementation of onPageSelected. If the user has already
    // answered the question on that page then send them to the next question or close the survey.
    private class SurveyPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private ViewPager viewPager;
        private Cursor cursor;
        private List<Fragment> fragments;
        private SurveyPagerFragmentActivity host = SurveyPagerFragmentActivity.this;

        public SurveyPagerAdapter(ViewPager vp, Cursor c) {
            super(getSupportFragmentManager());
            this.viewPager = vp;
            this.cursor = c;
            fragments = new ArrayList<>();
            populateFragments();
            // Initial subtitle; onLoadFinished overwrites it when there are rows.
            setSubtitleText(getString(R.string.question) + "1 " + getString(R.string.of) + " " + cursor.getCount());
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Returns 0 once the cursor is null or closed, so the pager then reports no pages.
            return (cursor != null && !cursor.isClosed()) ? cursor.getCount() : 0;
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The cursor is shared with populateFragments and onLoadFinished, so its position is
            // set again before reading the row for this page.
            cursor.moveToPosition(position);
            // An answered page advances at once, and that advance selects the next page.
            // Consecutive answered questions are skipped one by one, and the last one leads to
            // submission.
            if (AppPreferences.isSurveyAnswered(cursor.getString(4), itemId))
                requestLocationPermission();
            String appended = getString(R.string.question) + " " + (position + 1) + " " + getString(R.string.of) + " " + cursor.getCount();
            setSubtitleText(appended);
        }

        private void populateFragments() {
            // All fragments are built up front, so each list index matches the cursor position of
            // its question.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Fragment dfr = createFragmentAt(cursor.getPosition());
                    fragments.add(dfr);
                    cursor.moveToNext();
                }
            }
        }

        private Fragment createFragmentAt(int position) {
            cursor.moveToPosition(position);
            SurveyQuestion q = new SurveyQuestion(cursor);
            switch (q.getType()) {
                case 1:
                    // For types 1 and 2, a non-blank itemId selects the factory overload that also
                    // takes the item id.
                    return StringUtils.isNotBlank(itemId) ? FreeResponseSurveyFragment.newInstance(q, itemId, activityId) : FreeResponseSurveyFragment.newInstance(q, activityId);
                case 2:
                    return StringUtils.isNotBlank(itemId) ? SurveyQuestionFragment2.newInstance(q, itemId, activityId) : SurveyQuestionFragment2.newInstance(q, activityId);
                // Question types other than 1 and 2 produce an empty page.
                default:
                    return new Fragment();
            }
        }
    }
}
