/*
 * A base list fragment that shows user profiles from a cursor, with an avatar, name, optional
 * company line and a follow toggle in each row. bindView fills each recycled row from
 * UserProfile.fromCursor and sets the follow icon from the CacheManager follow state, hiding the
 * toggle on the signed-in user's own row. Tapping the toggle reads the state before the toggle,
 * swaps the icon at once, queues a FollowerJob on eventBus and logs a metric. Tapping a row opens
 * that user's profile only when preferences hold a user id. Subclasses supply the avatar size.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.CacheManager;
import me.welretor.jobs.FollowerJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.channels.FollowRecommendationFragment;
import me.welretor.ui.itemlists.AbstractCursorListFragment;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.SocialAnalytics;
import me.welretor.views.CircularPersonView;

@SuppressLint("NewApi")
public abstract class UserListFragment extends AbstractCursorListFragment implements ListQueries.UserProfileColumns {

    /**
     * Set to the host activity in onCreate, before injection and super.onCreate, and used
     * throughout for preferences, tinting and intents.
     */
    private Context c;
	JobManagerSingleton eventBus;

	private Drawable followingDrawable;
	private Drawable followDrawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		c = getActivity();
		WelreTorApplication.getInstance().getConfiguration().inject(this);
		super.onCreate(savedInstanceState);

		int tint = UiUtils.getActionBarColor(c);
		// Both icons are tinted with the action bar color once and reused for every row; the
		// mutable copies keep the tint off the shared drawable.
		followDrawable = UiUtils.getMutableTintedDrawable(R.drawable.ic_follow, c, tint);
		followingDrawable = UiUtils.getMutableTintedDrawable(R.drawable.ic_following, c, tint);

		setListShown(true);

	}

	@Override
	protected void initFromArguments() {
	}

	@Override
	protected int getLoaderId() {
		return 0;
	}

	@Override
	protected void refreshData() {
	}

	@Override
	protected void startSearch2() {
	}

	@Override
	protected void handleItemClick(AbsListView lv, View view, int position, long id) {
        // Without a stored user id, row taps do nothing.
        if (AppPreferences.hasUserId(c)) {
            openProfile(lv, view, position, id);
        }
	}

	@Override
	protected int getAdapterFlags() {
		return 7;
	}

	@Override
	protected void bindView(View view, Context context, Cursor cursor) {
		TextView company = view.findViewById(R.id.user_list_item_description);
		UserProfile userProfile = UserProfile.fromCursor(cursor);
		String companyText = userProfile.getCompany();

		if (company != null) {
			// A blank or null company hides the description line, so recycled rows do not show a
			// previous user's company.
			if (org.apache.commons.lang3.StringUtils.isNotBlank(companyText)) {
				company.setVisibility(View.VISIBLE);
				company.setText(companyText);
			} else {
				company.setVisibility(View.GONE);
			}
		}

		TextView name = view.findViewById(R.id.user_list_item_text);
		if(name != null) {
			name.setText(userProfile.getName());
		}
		CircularPersonView imgAvatar = view.findViewById(R.id.user_list_item_profile_image);
		imgAvatar.setUser(userProfile, getAvatarSize(), getScreenName());

		ImageButton followButton = view.findViewById(R.id.user_list_item_follow_button);

		// The row's id is compared with the stored user id ignoring case; on a match the toggle is
		// hidden, so users cannot follow themselves.
		if (!userProfile.getId().equalsIgnoreCase(AppPreferences.getUserId(c))) {
			followButton.setVisibility(View.VISIBLE);

			if (CacheManager.getInstance().isFollowing(userProfile.getUserId())) {
				showFollowingButton(view);
			} else {
				showFollowButton(view);
			}
		} else {
			followButton.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind because rows are recycled; it captures this row's
		// profile and view.
		followButton.setOnClickListener(new FollowClickListener(userProfile, view));
	}

	@Override
	protected View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		return inflater.inflate(R.layout.user_list_item, parent, false);
	}

	public abstract int getAvatarSize();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setFastScrollEnabled(true);
	}

	private void showFollowButton(View convertView) {
		if (convertView != null) {
			// Late callbacks after the fragment is detached do nothing.
			if (isAdded()) {
				ImageButton followButton = convertView.findViewById(R.id.user_list_item_follow_button);
				followButton.setVisibility(View.VISIBLE);

				View loadingIndicator = convertView.findViewById(R.id.user_list_item_follow_button_progress);
				loadingIndicator.setVisibility(View.GONE);

				followButton.setImageDrawable(followDrawable);
			}
		}
	}

	private void showFollowingButton(View convertView) {
		if (convertView != null) {
			if (isAdded()) {
				ImageButton followButton = convertView.findViewById(R.id.user_list_item_follow_button);
				followButton.setVisibility(View.VISIBLE);

				View loadingIndicator = convertView.findViewById(R.id.user_list_item_follow_button_progress);
				loadingIndicator.setVisibility(View.GONE);

				followButton.setImageDrawable(followingDrawable);
			}
		}
	}

	private void openProfile(AbsListView lv, View view, int position, long id) {
        Cursor item = (Cursor) getCursorAdapter().getItem(position);
		// Column 1 of the row's cursor is read as the user id.
		String userId = item.getString(1);
		trackProfileView(userId);

        startActivity(ProfileDisplayFragmentActivity.newIntent(userId, c));
	}

    /**
     * isFollowing is the state before the tap. true means the user is being unfollowed, so the
     * follow icon is shown. false means a new follow, so the following icon is shown and follow
     * recommendations are offered for that user.
     */
    private void updateFollowState(UserProfile user, View v, boolean isFollowing) {
        if (isFollowing) {
            showFollowButton(v);
        } else {
            showFollowingButton(v);
            FollowRecommendationFragment.showForNewFollow(user.getUserId(), getActivity());
        }
    }

    private void trackFollowToggle(String profileId, boolean into) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("followButton")
                .withProperty("UserId", profileId)
                .withProperty("ToggledTo", into ? "off":"on")
                .withProperty("View", getScreenName())
                .send();
    }

    private void trackProfileView(String p) {
        SocialAnalytics.logProfileButtonClick(getScreenName(), p);
    }

    class FollowClickListener implements View.OnClickListener {

        private UserProfile user;
        private View view;

        public FollowClickListener(UserProfile userProfile, View convertView) {
            this.user = userProfile;
            this.view = convertView;
        }

        @Override
        public void onClick(View v) {
            // The state is read before the job is queued, so the icon, the metric and
            // updateFollowState all see the value from before the toggle.
            boolean followingState = CacheManager.getInstance().isFollowing(user.getUserId());
            updateFollowState(user, view, followingState);

            eventBus.addJob(new FollowerJob(user.getUserId()));

            trackFollowToggle(user.getUserId(), followingState);
        }
    }
}
