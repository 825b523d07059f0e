/*
 * A card that lists booth staff for one exhibitor. showBoothStaff stores the exhibitor's item id
 * and hands the users to the inherited bindItems. Every analytics event the card sends afterwards
 * tags that id as ItemId. Tapping a person, showing the card and tapping view-all each send a
 * different metric. The view-all listener also opens the full staff list for the same item id.
 */
package me.welretor.ui.exhibitor.boothstaff;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.model.UserProfile;
import me.welretor.ui.cards.PeopleCard;

public class BoothStaffCard extends PeopleCard {
    /**
     * Set only by showBoothStaff, so it is null until then and any metric sent earlier carries a
     * null ItemId.
     */
    private String itemId;

    public BoothStaffCard(Context context) {
        this(context, null);
    }

    public BoothStaffCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoothStaffCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * The item id must be stored before bindItems so any click or impression raised during or after
     * binding reports the right exhibitor.
     */
    public void showBoothStaff(List<UserProfile> users, String itemId, String exhibitorName) {
        this.itemId = itemId;
        bindItems(users, exhibitorName);
    }

    @Override
    public void onPersonClicked(UserProfile user, int position) {
        // Sent for a tap on one person. The Type "user" tells it apart from the view-all action,
        // which uses the same exhibitorProfileButton identifier.
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("exhibitorProfileButton")
                .withProperty("ItemId", (Object) itemId)
                .withProperty("UserId", (Object) user.getUserId())
                .withProperty("Type", (Object) "user")
                .send();

    }

    @Override
    public void trackImpression() {
        // The BoothStaff property is filled by the inherited buildPeopleItems.
        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("exhibitorBoothStaffCard")
                .withProperty("ItemId", (Object) itemId)
                .withProperty("BoothStaff", buildPeopleItems())
                .send();
    }

    @Override
    public View.OnClickListener createClickListener(final List items) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list screen is started before the metric is sent, and both use the item id
                // stored when the card was bound.
                context.startActivity(BoothStaffListFragmentActivity.createIntent(context, itemId));
                trackViewAll();
            }
        };
    }

    private void trackViewAll() {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("exhibitorProfileButton")
                .withProperty("ItemId", (Object) itemId)
                .withProperty("Type", (Object) "boothStaffCardViewAll")
                .send();
    }
}
