/*
 * Shows a dialog of three suggested people after the user follows someone. showForNewFollow adds
 * this fragment without a view. On resume it requests recommendations for the newly followed id.
 * The callback drops blocked ids and the user's own id and records their algorithm ids. If the
 * response is on time and at least three ids remain, loader 0 reads those users from the users
 * table. onLoadFinished keeps three, fills the list and posts message 0, which makes
 * DismissHandler show the dialog. Dismissing the dialog removes the fragment. The dialog and the
 * impression id are static, so each setupDialog call replaces them for every caller.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.recommendation.Recommendation;
import me.welretor.api.services.StatusCodeError;
import me.welretor.cache.CacheManager;
import me.welretor.config.ConfigKey;
import me.welretor.db.provider.UsersTable;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.Logger;

public class FollowRecommendationFragment extends BaseFragment
        implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Ids kept after filtering; replaced on each successful response and read by onCreateLoader.
     */
    private List<String> followingUserIds = new ArrayList<>();
    private List<UserProfile> recommendedUsers = new ArrayList<>();
    /**
     * Entries are only added in the code shown; trackImpressions looks recommended users up here.
     */
    private Map<String, Integer> algorithmIds = new HashMap<>();
    private long requestStartNanos;
    /**
     * Serves both as the minimum number of ids needed to run the query and as the exact number of
     * users shown.
     */
    private static int MIN_RECOMMENDATIONS  = 3;
    /**
     * 1800 seconds is 1,800,000 ms, the most a response may take before it is dropped.
     */
    private static int CACHE_DURATION_SECONDS  = 1800;
    /**
     * Cleared in onPause, so later resumes do not request again.
     */
    private String newlyFollowingUserId;
    private Handler handler;
    private ListView recoListView;
    private Context context;
    /**
     * Built in setupDialog and shared with the static show and dismiss methods and the handler.
     */
    private static androidx.appcompat.app.AlertDialog dialog;
    private static String impressionId;


    static void showRecommendationDialog() {
        showDialog();
    }

    public static void showForNewFollow(String userId, androidx.fragment.app.FragmentActivity activity) {
        if(isFeatureEnabled(activity)) {
            Bundle arguments = new Bundle();
            arguments.putString("newlyFollowingUserId", userId);
            // A blank id returns before the fragment is added; the Bundle built above is then
            // unused.
            if (org.apache.commons.lang3.StringUtils.isBlank(userId)) return;

            FollowRecommendationFragment followRecoFrag = new FollowRecommendationFragment();
            followRecoFrag.setArguments(arguments);
            androidx.fragment.app.FragmentTransaction futx = activity.getSupportFragmentManager().beginTransaction();
            // The tag "followRecoFrag" is how the dismiss listener finds and removes this
            // fragment.
            if (!followRecoFrag.isAdded()) {
                futx.add(followRecoFrag, "followRecoFrag");
                futx.commit();
            }
        }
    }

    /**
     * Needs a current user id, and the cloud config flag must allow it; the config defaults
     * to true when the key is absent.
     */
    public static boolean isFeatureEnabled(Context context) {
        boolean isEnabled = false;
        if (ImageUtils.hasCurrentUserId(context)) {
            // The flag is read through the application context, not the context passed in.
            isEnabled = CloudConfigFileManager
                .getBooleanOrDefault(WelreTorApplication.getInstance().getApplicationContext(),
                    ConfigKey.ENABLE_PEOPLE_RECOMMENDATIONS, true);
        }
        return isEnabled;
    }


    /**
     * Called from the adapter's profile clicks; it records a "profile" close, and the dismiss also
     * triggers the listener that removes the fragment.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            trackDismiss("profile");
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (org.apache.commons.lang3.StringUtils.isNotBlank(newlyFollowingUserId)) {
            loadRecommendations();
        }
    }

    @Override
    public void onPause() {
        if (handler != null) {
            // Drops any pending show message, so the dialog cannot appear after the fragment is
            // paused.
            handler.removeCallbacksAndMessages(null);
        }
        newlyFollowingUserId = null;
        super.onPause();
    }


    @Override public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle data) {
        // Fewer than three ids means no loader is created, so onLoadFinished never runs.
        if (followingUserIds.isEmpty() || followingUserIds.size() < MIN_RECOMMENDATIONS) {
            return null;
        } else {
            return new androidx.loader.content.CursorLoader(context, UsersTable.idsUri(
                    followingUserIds), ListQueries.UserColumns.userColumns, null, null, null);
        }
    }

    @Override public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        loadUsers(data);
        if (loader != null) {
            // The loader is destroyed after one delivery so later user-table changes do not
            // refresh or re-show the dialog; before the adapter is set, as its reset clears it.
            androidx.loader.app.LoaderManager.getInstance(getActivity()).destroyLoader(loader.getId());
        }
        // The dialog shows only when exactly three users were read and the activity is still
        // usable; for example, two matching rows show nothing.
        if (recommendedUsers.size() == MIN_RECOMMENDATIONS
            && getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            FollowRecommendationAdapter adapter
                = new FollowRecommendationAdapter(context,
                recommendedUsers, algorithmIds, impressionId);
            recoListView.setAdapter(adapter);
            trackImpressions();
            // Message 0 makes DismissHandler show the dialog; onPause removes it if it is still
            // pending.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Detaches the adapter so the list does not keep the reset loader's data.
     */
    @Override public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        if (recoListView != null) {
            recoListView.setAdapter(null);
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("newlyFollowingUserId")) {
            newlyFollowingUserId = getArguments().getString("newlyFollowingUserId");
        }
        // Builds the dialog in onCreate, when getActivity is already attached, so the list view
        // exists before any load finishes.
        setupDialog();
    }

    /**
     * Close types are recorded as follows: the cancel button records "in", back or an outside tap
     * records "out", and a profile click records "profile".
     */
    private static void showDialog() {
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        String cancel_label = dialog.getContext().getString(R.string.cancel);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel_label,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    trackDismiss("in");
                    dialogInterface.dismiss();
                }
            }
        );
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                trackDismiss("out");
                dialogInterface.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                androidx.fragment.app.FragmentActivity activity =
                        (androidx.fragment.app.FragmentActivity) dialog.getOwnerActivity();
                FollowRecommendationFragment followRecoFrag =
                        (FollowRecommendationFragment)
                                activity
                                        .getSupportFragmentManager()
                                        .findFragmentByTag("followRecoFrag");

                if (followRecoFrag != null && followRecoFrag.isAdded()) {
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(followRecoFrag)
                            .commit();
                }
            }
        });

        if (dialog != null) {
            // The dialog is shown first because AlertDialog creates its buttons only on show, so
            // getButton returns the button only after this call.
            dialog.show();
            int color = UiUtils.getActionBarColor(dialog.getContext());
            Button negButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negButton.setTextColor(color);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

    }

    /**
     * Uses the static impression id, so close metrics carry the id of the most recent setupDialog.
     */
    private static void  trackDismiss(String type) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("closeFollowRecommendations")
                .withProperty("ImpressionId", (Object) impressionId)
                .withProperty("Type", (Object) type)
                .send();
    }

    private void setupDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        View recoListView
                = getActivity().getLayoutInflater().inflate(R.layout.follow_recommendation_list, null, false);
        this.recoListView = (ListView) recoListView.findViewById(R.id.reco_listview);
        String title = getActivity().getString(R.string.suggested_people);
        SpannableString ss1=  new SpannableString(title);
        // 16 is in dip because the second argument is true; the span covers the whole title.
        ss1.setSpan(new AbsoluteSizeSpan(16,true), 0, ss1.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        dialogBuilder.setTitle(ss1);
        dialogBuilder.setView(recoListView);
        dialog = dialogBuilder.create();
        dialog.setOwnerActivity(getActivity());
        handler = new DismissHandler();
        // A new id for each fragment creation links this round's impression and close metrics.
        impressionId = ImageUtils.generateUuid();
    }

    private void loadRecommendations() {
        // Marks the start time that the callback compares against CACHE_DURATION_SECONDS.
        requestStartNanos = System.nanoTime();
        ApiFacade.loadRoomsByName(newlyFollowingUserId, new RecommendationCallback());
    }

    /**
     * Stops after three users. For example, a five-row cursor yields the first three, and a
     * two-row cursor yields two, which onLoadFinished then ignores.
     */
    private void loadUsers(Cursor userCursor) {
        recommendedUsers = new ArrayList<>();
        if (userCursor != null && userCursor.moveToFirst()) {
            while (!userCursor.isAfterLast()) {
                UserProfile user = UserProfile.fromShortCursor(userCursor);
                recommendedUsers.add(user);

                if (recommendedUsers.size() == MIN_RECOMMENDATIONS) {
                    return;
                }

                userCursor.moveToNext();
            }
        }
    }
    private void trackImpressions() {
        List<ScreenTypeResolver.NamedCount> namedList = new ArrayList<>();
        // Each user's algorithm id is looked up by user id; the users come from the id list built
        // together with the map.
        for (UserProfile user : recommendedUsers) {
            namedList.add(
                    new ScreenTypeResolver.NamedCount(
                            user.getUserId(), algorithmIds.get(user.getUserId()).intValue()));
        }
        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("followRecommendationCard")
                .withProperty("ImpressionId", (Object) impressionId)
                .withProperty("RecommendationObjects", namedList).send();
    }

    private class RecommendationCallback extends ApiResponseListener<List<Recommendation>> {

        /**
         * Errors are only logged, so no dialog appears for this follow.
         */
        @Override
        protected void onApiError(StatusCodeError error) {
            super.onApiError(error);
            Logger.logError("DD", "FollowRecommendation callback failed", error);
        }

        @Override
        protected void onSuccess(ApiResponse<List<Recommendation>> response) {
            String currentUserId = AppPreferences.getUserId(context);
            List<Recommendation> recommendationList = response.getValue();
            followingUserIds = new ArrayList<>();
            // Removing blocked and own userId from list
            // and create a map of ids and algorithmIds
            for (Recommendation model : recommendationList) {
                String id = model.getId();
                int algorithmId = model.getAlgorithmId();
                if (!CacheManager.getChannelCache().isBlocked(id)
                    && !currentUserId.equals(id)) {
                    followingUserIds.add(id);
                    algorithmIds.put(id, algorithmId);
                }
            }

            // Elapsed time in ms. For example, 2,000,000 ms is over the 1,800,000 ms limit, so the
            // response is dropped.
            long timeDiff = TimeUnit.MILLISECONDS.convert(
                    System.nanoTime() - requestStartNanos, TimeUnit.NANOSECONDS);

            // Responses slower than CACHE_DURATION_SECONDS are dropped.
            if (timeDiff > TimeUnit.MILLISECONDS.convert(CACHE_DURATION_SECONDS, TimeUnit.SECONDS)) {
                return;
            } else {
                if (getActivity() != null && !getActivity().isFinishing() && isAdded()
                    && followingUserIds.size() >= MIN_RECOMMENDATIONS) {
                // Restarting loader 0 makes onCreateLoader run again with the freshly filtered id
                // list.
                androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(0, null,
                FollowRecommendationFragment.this);
                }
            }
        }
    }

    /**
     * Shows the dialog through the static showRecommendationDialog; only message 0 has any effect.
     */
    private static class DismissHandler extends Handler {
        @Override
        public void handleMessage(Message inputMessage) {
            if (inputMessage.what == 0) {
                showRecommendationDialog();
            }
        }
    }
}
