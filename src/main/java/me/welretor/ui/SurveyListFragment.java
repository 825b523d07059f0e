/*
 * Lists surveys from the local provider, sorted by name regardless of case: all surveys, or only
 * those for one item when the itemId argument is non-blank. Each row shows the name, a description
 * when one exists and, for incomplete surveys, a started or not-started icon tinted with the
 * primary colour. Completed rows are greyed out and consume every touch. Tapping an incomplete
 * survey opens the survey pager if it was started, or the start screen if not, and passes the item
 * id along when one is set. The adapter titles each section from a value where "1" means
 * completed.
 */
package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import me.welretor.AppPreferences;
import me.welretor.db.provider.SurveysTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Survey;
import me.welretor.ui.itemlists.AbstractCursorListFragment;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.util.UiUtils;

public class SurveyListFragment extends AbstractCursorListFragment {

    @Override
    protected androidx.cursoradapter.widget.CursorAdapter createCursorAdapter(){
        return createAdapter();
    }

    /**
     * A null or blank itemId lists every survey; a non-blank one limits the list to that item's
     * surveys.
     */
    public static SurveyListFragment newInstance(String itemId) {
        SurveyListFragment fragment = new SurveyListFragment();
        
        Bundle args = new Bundle();
        args.putString("itemId", itemId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleText(getString(R.string.surveys));
    }

    protected CursorListAdapter createAdapter() {
        // The adapter takes its cursor from createCursor and its flags from getAdapterFlags.
        return new SurveyAdapter(getActivity(), createCursor(), getAdapterFlags());
    }

    @Override
    protected int getAdapterFlags() {
        // 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, so the adapter watches its cursor for
        // content changes.
        return 2;
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.no_surveys_have_been_created_yet_);
    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected void startSearch2() {

    }

    @Override
    protected void initFromArguments() {

    }

    @Override
    protected void handleItemClick(AbsListView l, View v, int position, long id) {
        // With a CursorListAdapter the list position is mapped to a cursor row, which can differ
        // from the list position. With any other adapter, row 0 is used.
        int cursorPosition = 0;
        if (getCursorAdapter() instanceof CursorListAdapter) {
            cursorPosition = ((CursorListAdapter) getCursorAdapter()).getCursorPosition(position);
        }
        Cursor cursor = getCursorAdapter().getCursor();
        // This moves the adapter's shared cursor, and the Survey below is built from whichever row
        // it now points at.
        cursor.moveToPosition(cursorPosition);
        Survey survey = new Survey(cursor);

            // Tapping a completed survey does nothing here, and the touch listener set in bindView
            // also consumes its touches.
            if (!survey.isCompleted()) {
                // A non-blank itemId keeps the item context on the next screen. For example, a
                // started survey opened with itemId goes to the pager's item intent.
                if (org.apache.commons.lang3.StringUtils.isNotBlank(getArguments().getString("itemId"))) {
                    if (survey.isStarted()) {
                        startActivity(SurveyPagerFragmentActivity.createIntentForItem(getActivity(), survey, getArguments().getString("itemId"), null));
                    } else {
                        startActivity(StartSurveyFragmentActivity.createIntentForItem(getActivity(), survey,  getArguments().getString("itemId"), null));
                    }
                } else {
                    if (survey.isStarted()) {
                        startActivity(SurveyPagerFragmentActivity.createIntent(getActivity(), survey));
                    } else {
                        startActivity(StartSurveyFragmentActivity.createIntent(getActivity(), survey));
                    }
                }
            }
    }

    @Override
    protected androidx.loader.content.CursorLoader createLoader(int id, Bundle args) {

        String itemId = getArguments().getString("itemId");

        // The default URI covers all surveys, and a non-blank itemId swaps it for that item's
        // survey URI.
        Uri uri = SurveysTable.contentUri10;
        if (org.apache.commons.lang3.StringUtils.isNotBlank(itemId)) {
            uri = SurveysTable.itemUri(itemId);
        }

        // The NOCASE collation sorts names without regard to letter case, so "apple" and "Apple"
        // sort together.
        return new androidx.loader.content.CursorLoader(
                getActivity(),
                uri,
                ListQueries.SurveyColumns.surveyColumns,
                null,
                null,
                "surveys.name COLLATE NOCASE ASC");
    }

    @Override
    protected void bindView(View view, Context context, Cursor cursor) {
        // The Survey is read from the row the adapter is currently binding.
        Survey survey = new Survey(cursor);

        TextView name = view.findViewById(R.id.survey_name);
        name.setText(survey.getName());

        TextView description = view.findViewById(R.id.survey_description);
        // The description is set to GONE when null or empty so it takes no space. VISIBLE is set
        // again in the other branch because a recycled row may have been hidden for an earlier
        // survey.
        if (org.apache.commons.lang3.StringUtils.isEmpty(survey.getDescription())) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(survey.getDescription());
        }

            if (!survey.isCompleted()) {
                ImageView completeIcon = view.findViewById(R.id.survey_complete_icon);
                completeIcon.setVisibility(View.VISIBLE);

                // The tint comes from the stored primary colour, with the action bar background
                // colour resource passed as the fallback.
                int tintColor = UiUtils.parseColorOrFallback(AppPreferences.getPrimaryColor(getActivity()), R.color.action_bar_background, getActivity());

                if (survey.isStarted()) {
                    completeIcon.setImageDrawable(UiUtils.getTintedDrawable(R.drawable.ic_started, getActivity(), tintColor));
                } else {
                    completeIcon.setImageDrawable(UiUtils.getTintedDrawable(R.drawable.ic_not_started, getActivity(), tintColor));
                }

                // Text colours are set in both branches because a recycled row keeps the colours
                // of the survey it showed before.
                name.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), android.R.color.black));
                description.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), android.R.color.black));

                // Returning false lets the touch go on to normal click handling. A listener is set
                // in both branches because a recycled row may still hold the consuming one.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                });

            } else {
                ImageView completeIcon = view.findViewById(R.id.survey_complete_icon);
                completeIcon.setVisibility(View.GONE);

                name.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.grey_color));
                description.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.gray_text_color));

                // Returning true consumes every touch, so completed rows never react to taps.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
            }

    }

    @Override
    protected View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflating with attachToRoot false leaves attaching the row to the list.
        return inflater.inflate(R.layout.survey_list_item, parent, false);
    }

    @Override
    protected int getLoaderId() {
        return 0;
    }

    @Override
    protected boolean hasRefreshMenu() {
        return false;
    }

    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    private class SurveyAdapter extends CursorListAdapter {

        public SurveyAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public String getSectionTitle(Object object) {
            // The section value "1" gets the completed heading, and any other string gets the
            // incomplete heading.
            return ((String)object).equals("1") ? getString(R.string.completed_surveys) : getString(R.string.incomplete_surveys);
        }
    }

    @Override
    public String getScreenName() {
        return "surveys";
    }

    @Override
    public boolean isAutoRequery() {
        return true;
    }

}
