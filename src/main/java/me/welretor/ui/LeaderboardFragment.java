/*
 * Turns the inherited attendee list into a leaderboard sorted by score, drawing a bar behind each
 * row whose width is proportional to that user's score. createLoader queries either all users or
 * one group, highest score first. onLoadFinished swaps in the cursor and sets the bar scale from
 * the first row, which holds the top score. bindView fills each row, shows a rank for the first
 * twenty, and colors the signed-in user's name and title with the action bar color. screenWidth,
 * set only in onActivityCreated, and pointScale link the loading and binding steps.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import org.apache.commons.lang3.StringUtils;

import me.welretor.AppPreferences;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.db.DatabaseContracts;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.itemlists.AttendeeListFragment;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.views.CircularPersonView;
import me.welretor.views.SearchFilterCursor;

public class LeaderboardFragment extends AttendeeListFragment {

    private float screenWidth = 0;
    /**
     * pointsInitCount is a one-time latch: the first row bound sets the scale in case no load has
     * set it yet.
     */
    private int pointsInitCount = 0, highlightColor;
    private Context context3;
    private ListView listView2;
    private String userId;
    /**
     * Pixels per point; it stays 0 until a nonzero top score is seen, which makes every bar zero
     * pixels wide.
     */
    private float pointScale = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context3= getActivity();
        // Must be set before rows bind, because bindView compares each row's id with it.
        userId = AppPreferences.getUserId(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isAutoRequery() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { }
    
    @Override
    protected CursorLoader createLoader(int id, Bundle data) {
        // 205 is this fragment's own loader id, the same value used by getLoaderId and
        // restartLoader; any other id is handled by the parent.
        if (id == 205) {
            Uri uri = Uri.EMPTY;
            // A null or empty bundle queries the whole leaderboard, and so does a group id of
            // "All" in any letter case. Any other value, including a missing id (which
            // concatenates to the text "null"), becomes a group query.
            if (data != null && !data.isEmpty()) {
                String groupId = data.getString("id");
                if("All".equalsIgnoreCase(groupId)) {
                    uri = DatabaseContracts.UsersTable.leaderboardUri;
                } else {
                    uri = DatabaseContracts.UsersTable.leaderboardGroupUri("" +  groupId);
                }

            } else {
                uri = DatabaseContracts.UsersTable.leaderboardUri;
            }
            // Sorting by "score DESC" puts the highest score first, which onLoadFinished and the
            // rank in bindView rely on.
            return new CursorLoader(getActivity(), uri, ListQueries.UserProfileColumns.userProfileColumns, null, null, "score DESC");
        } else {
            return super.createLoader(id, data);
        }
    }

    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        if (loader.getId() == 205 && data != null && this.getCursorAdapter() != null) {
            this.getCursorAdapter().swapCursor(data);
            if (data.getCount() > 0) {
                if (data.moveToFirst()) {
                    // Example: a screen 1080 px wide with a top score of 540 gives pointScale 2,
                    // so a user with 270 points gets a 540 px bar.
                    computePointScale(data.getInt(data.getColumnIndex("score")));
                }
            }
        }
    }

    @Override
    protected int getLoaderId() {
    	return 205;

    }

    @Override
    protected void refreshData() {
        ApiFacade.loadUserListAll();
        // Passing a null receiver means no callback is delivered here.
        ApiFacade.loadUserProfile(userId, (ResultReceiver) null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Styling and screenWidth apply only when the list is a ListView; otherwise screenWidth
        // stays 0, so the scale and every bar are 0.
        if (getListView() instanceof ListView) {
            listView2 = (ListView) getListView();
            listView2.setCacheColorHint(0);
            listView2.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.transparent_color));
            listView2.setFastScrollEnabled(false);
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            highlightColor = UiUtils.getActionBarColor(context3);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MetricBuilder.create().withMetricType("view").withIdentifier("leaderboard").send();
    }

    @Override
    public String getScreenName() {
        return "leaderboard";
    }
    
    @Override
    protected void restartLoader(Bundle loaderData) {
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(205, loaderData, this);
    }

    @Override
    protected Cursor wrapCursor(Cursor cursor) {
        return new SearchFilterCursor(cursor, true, false);
    }

    @Override
    protected View newView(Context context, Cursor cursor, ViewGroup parent) {
        return getActivity().getLayoutInflater().inflate(R.layout.leaderboard_list_item, parent, false);
    }
    
    @Override
    protected void bindView(View view, Context ctxt, Cursor cursor) {
        UserProfile profile = UserProfile.fromCursor(cursor);

        CircularPersonView userIcon = view.findViewById(R.id.user_icon);
        userIcon.setPerson(profile, 1, getScreenName());

        // The rank comes from the row's position in the score-sorted cursor, so equal scores still
        // get different ranks.
        int rank = cursor.getPosition()+1;
        TextView userRank = view.findViewById(R.id.userRank);
        // INVISIBLE keeps the rank's layout slot for rows past twenty, whereas a blank title below
        // uses GONE and frees its space.
        if (rank > 20){
            userRank.setVisibility(View.INVISIBLE);
        } else {
            userRank.setText(getString(R.string.leaderboard_user_rank, rank));
            userRank.setVisibility(View.VISIBLE);
        }

        TextView username = view.findViewById(R.id.user_name_text);
        username.setText(profile.getFirstName2() + " " + profile.getLastName2());
        TextView jobDescription = view.findViewById(R.id.user_title_text);
        if (StringUtils.isNotBlank(profile.getTitle())) {
            jobDescription.setVisibility(View.VISIBLE);
            jobDescription.setText(profile.getTitle());
        } else {
            jobDescription.setVisibility(View.GONE);

        }
        TextView points = view.findViewById(R.id.user_point_text);
        int score = profile.getScore();
        ImageView pointsShade = view.findViewById(R.id.point_shade);
        pointsShade.setBackgroundColor(UiUtils.getTranslucentBrandColor(context3));
        pointsShade.setVisibility(View.VISIBLE);
        points.setText("" + score);
        // Runs only once per fragment instance; later loads rescale through onLoadFinished.
        if (pointsInitCount == 0) {
            computePointScale(score);
            pointsInitCount++;
        }
        applyBarWidth(pointsShade, score);
        if (profile.getId().equals(userId)) {
            username.setTextColor(highlightColor);
            jobDescription.setTextColor(highlightColor);
        } else {
            // Rows are recycled, so colors must be reset to black for every user other than the
            // signed-in one.
            username.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            jobDescription.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }
    }

    @Override
    protected void handleItemClick(AbsListView parent, View view, int position, long id) {
    	 // Column index 1 of the clicked row is passed as newIntent's first argument, so this
    	 // depends on the column order of userProfileColumns.
    	 Intent i = ProfileDisplayFragmentActivity.newIntent(((Cursor) this.getCursorAdapter().getItem(position)).getString(1), context3);
         startActivity(i);
    }
    
    
    @Override
    public void onPause() {
        super.onPause();
    }

    private void computePointScale(int highScore) {
        // A top score of zero is skipped because float division would make the scale infinite, or
        // NaN when screenWidth is also 0; the previous scale is kept.
        if(highScore != 0) {
            pointScale = screenWidth / highScore;
        }
    }
    
    private void applyBarWidth(ImageView pointsShade, float points) {
        ViewGroup.LayoutParams params = pointsShade.getLayoutParams();
        // Example: a scale of 2.0 with 137 points gives 274 px; the cast truncates any fraction.
        params.width = (int) ( pointScale * points);
        pointsShade.setLayoutParams(params);
    }

}
