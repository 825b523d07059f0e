/*
 * Builds rows of recommended people for the follow recommendation dialog from a private copy of
 * the user list. Each row shows the name, an optional company line and a photo. Tapping the row or
 * the photo records a profile metric, opens the profile and closes the dialog. The follow button
 * flips its icon according to the blocked state in the channel cache, queues a FollowerJob on the
 * injected bus and records a toggle metric. The algorithm ids and the impression id are attached
 * to every metric.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.CacheManager;
import me.welretor.jobs.FollowerJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.views.CircularPersonView;

public class FollowRecommendationAdapter extends ArrayAdapter<UserProfile> {
    /**
     * Private copy that getCount and getView read from; the ArrayAdapter itself is given no items.
     */
    protected ArrayList<UserProfile> users;
    JobManagerSingleton bus;
    /**
     * Maps a user id to the algorithm that recommended that user; users with no entry get no
     * AlgorithmId property in metrics.
     */
    protected Map<String, Integer> algorithmIds = new HashMap<>();
    private Context context;
    private Drawable followIcon;
    private Drawable followingIcon;
    private String impressionId;

    public FollowRecommendationAdapter(Context context, List<UserProfile> users,
                                       Map<String, Integer> algorithmIds, String impressionId) {
        // Resource 0 is passed because getView inflates its own layout.
        super(context, 0);
        // bus must be set by this point, because follow clicks call bus.addJob.
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        this.context = context;
        this.users = new ArrayList<>(users);
        this.algorithmIds.putAll(algorithmIds);
        this.impressionId = impressionId;
        // Both icons are tinted once with the action bar colour and shared by every row.
        int color = UiUtils.getActionBarColor(this.context);
        followIcon = UiUtils.getMutableTintedDrawable(R.drawable.ic_follow, this.context, color);
        followingIcon = UiUtils.getMutableTintedDrawable(R.drawable.ic_following, this.context, color);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.user_list_item, null, false);
        }

        UserProfile user = this.users.get(position);

        // Listeners are attached again on every bind, so a recycled view never keeps the previous
        // row's handlers; the user is looked up by position when clicked.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = users.get(position).getUserId();
                trackProfileClick(userId);
                Intent i = ProfileDisplayFragmentActivity.newIntent(userId, getContext());
                context.startActivity(i);
                FollowRecommendationFragment.dismissDialog();
            }
        });

        TextView textView = itemView.findViewById(R.id.user_list_item_text);

        if (textView != null) {
            textView.setText(user.getFullName());
        }

        String detailString = user.getCompany();

        TextView detailText = itemView.findViewById(R.id.user_list_item_description);

        if (detailText != null) {
            // A blank company hides the line, so a recycled view does not keep another user's
            // company.
            if (org.apache.commons.lang3.StringUtils.isNotBlank(detailString)) {
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(detailString);
            } else {
                detailText.setVisibility(View.GONE);
            }
        }

        CircularPersonView photoView = itemView.findViewById(R.id.user_list_item_profile_image);

        photoView.setPerson(user.getImageUrl(), user.getFullName());

        photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String userId = users.get(position).getUserId();
                trackProfileClick(userId);
                Intent i = ProfileDisplayFragmentActivity.newIntent(userId, getContext());
                context.startActivity(i);
                FollowRecommendationFragment.dismissDialog();
            }
        });

        ImageButton followButton = itemView.findViewById(R.id.user_list_item_follow_button);
        // Each bind resets the button to the follow icon, whatever the user's current follow state
        // is.
        followButton.setVisibility(View.VISIBLE);
        followButton.setImageDrawable(followIcon);

        followButton.setOnClickListener(new FollowClickListener(user, itemView));

        return itemView;

    }

    /**
     * unfollow true shows the follow icon; false shows the following icon.
     */
    private void updateFollowButton(View item, boolean unfollow) {
        if (unfollow) {
            setFollowIcon(item);
        } else {
            setFollowingIcon(item);
        }
    }

    private void setFollowingIcon(View item) {
        if (item != null) {
            ImageButton followButton = item.findViewById(R.id.user_list_item_follow_button);
            followButton.setVisibility(View.VISIBLE);
            followButton.setImageDrawable(followingIcon);
        }
    }

    private void setFollowIcon(View item) {
        if (item != null) {
            ImageButton followButton = item.findViewById(R.id.user_list_item_follow_button);
            followButton.setVisibility(View.VISIBLE);
            followButton.setImageDrawable(followIcon);
        }
    }

    /**
     * -1 marks a missing algorithm id and leaves the property out. For example, "u1" mapped to 7
     * sends AlgorithmId 7, and unfollow true sends ToggledTo "off".
     */
    private void trackFollowToggle(String userId, boolean unfollow) {
        int alId = -1;
        if (!algorithmIds.isEmpty() && algorithmIds.containsKey(userId)) {
            alId = algorithmIds.get(userId);
        }
        MetricBuilder metric = MetricBuilder.create();
        metric.withMetricType("action");
        metric.withIdentifier("followButton");
        metric.withProperty("UserId", (Object) userId);
        metric.withProperty("ToggledTo", (Object) (unfollow ? "off" : "on"));
        metric.withProperty("View", (Object) "list");
        if (org.apache.commons.lang3.StringUtils.isNotBlank(impressionId)) {
            metric.withProperty("ImpressionId", (Object) impressionId);
        }
        if (alId != -1) {
            metric.withProperty("AlgorithmId", Integer.valueOf(alId));
        }
        metric.send();
    }

    /**
     * Same lookup and optional properties as the toggle metric, but with the identifier
     * "profileButton" and no ToggledTo.
     */
    private void trackProfileClick(String userId) {
        int alId = -1;
        if (!algorithmIds.isEmpty() && algorithmIds.containsKey(userId)) {
            alId = algorithmIds.get(userId);
        }
        MetricBuilder metric = MetricBuilder.create();
        metric.withMetricType("action");
        metric.withIdentifier("profileButton");
        metric.withProperty("UserId", (Object) userId);
        metric.withProperty("View", (Object) "list");
        if (org.apache.commons.lang3.StringUtils.isNotBlank(impressionId)) {
            metric.withProperty("ImpressionId", (Object) impressionId);
        }
        if (alId != -1) {
            metric.withProperty("AlgorithmId", Integer.valueOf(alId));
        }
        metric.send();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the user and row view from bind time, so the icon change applies to the row that was
     * tapped.
     */
    class FollowClickListener implements View.OnClickListener {

        private UserProfile user;
        private View itemView;

        public FollowClickListener(UserProfile user, View itemView) {
            this.user = user;
            this.itemView = itemView;
        }

        @Override
        public void onClick(View v) {
            // The blocked flag decides the direction of the toggle. The icon changes before the
            // job is queued, and the metric is sent last.
            boolean unfollow = CacheManager.getChannelCache().isBlocked(user.getUserId());
            updateFollowButton(itemView, unfollow);
            bus.addJob(new FollowerJob(user.getUserId()));
            trackFollowToggle(user.getUserId(), unfollow);
        }
    }
}
