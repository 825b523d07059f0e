/*
 * Shows a card of user profiles that are either the followings or the followers of one user,
 * picked by an int type: 0 means followings and any other value means followers. The type picks
 * the metric identifiers and which tab "view all" opens. Taps on a person and taps on "view all"
 * both go through trackButtonClick, which tells them apart by whether an index is passed.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.model.UserProfile;
import me.welretor.ui.phone.ConnectionsFragmentActivity;

public class ConnectionCard extends PeopleCard {
    private int connectionType;
    private String userId;

    public ConnectionCard(Context context) {
        this(context, null);
    }

    public ConnectionCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectionCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The type and user id are stored before bindItems because the overridden click-listener and
     * tracking methods read them.
     */
    public void bindConnections(List<UserProfile> connections, String viewTrackerConstant, int type, String userId) {
        connectionType = type;
        this.userId = userId;
        bindItems(connections, viewTrackerConstant);
    }

    @Override
    public void onPersonClicked(UserProfile profile, int position) {
        // The position is passed as a non-null Integer, which marks the metric as an "item" tap.
        // No activity is started here.
        trackButtonClick(profile.getUserId(), Integer.valueOf(position));
    }

    @Override
    public void trackImpression() {
        // Count is visibleRowCount and Total is the full list size. For example, 10 connections
        // with 3 shown give Count 3 and Total 10.
        String identifier = connectionType == 0 ? "followingCard" : "followerCard";
        String propertyName = connectionType == 0 ? "Followings" : "Followers";
        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier(identifier)
                .withProperty(propertyName, buildPeopleItems())
                .withProperty("Count", Integer.valueOf(visibleRowCount))
                .withProperty("Total", Integer.valueOf(items.size()))
                .send();
    }

    @Override
    public View.OnClickListener createClickListener(final List items) {
        // The tab index is the inverse of the type: followings (0) open tab 1, and any other type
        // opens tab 0.
        final int tabIndex = connectionType == 0 ? 1 : 0;
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf turns a null userId into the text "null".
                context.startActivity(ConnectionsFragmentActivity.newIntent(String.valueOf(userId), context, tabIndex));
                // A null id and a null index mark this as a "viewAll" tap, with ItemId and Index
                // left empty.
                trackButtonClick(null, null);
            }
        };
    }

    private void trackButtonClick(final String itemId, final Integer index) {
        String identifier = connectionType == 0 ? "followingButton" : "followerButton";
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier(identifier)
                .withProperty("Type", (Object) (index != null ? "item" : "viewAll"))
                .withProperty("ItemId", (Object) itemId)
                .withProperty("Index", index != null ? Integer.valueOf(index.intValue()) : null)
                .withProperty("View", (Object) getViewTrackerConstant())
                .send();
    }
}
