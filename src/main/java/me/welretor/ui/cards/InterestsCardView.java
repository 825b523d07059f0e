/*
 * Shows a user's groups as plain text rows in a ListCardView. Rows have no tap handler, and
 * createClickListener returns null, so the base class never shows a "view all" link. The
 * impression sent on bind lists the ids of the rows actually shown.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserGroup;

public class InterestsCardView extends ListCardView<UserGroup> {
    private String trackingView;

    public InterestsCardView(Context context) {
        this(context, null);
    }

    public InterestsCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterestsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindInterests(List<UserGroup> items, String viewTrackerConstant) {
        // Stored before bindItems because trackImpression, which runs inside it, reads it.
        trackingView = viewTrackerConstant;
        bindItems(items, viewTrackerConstant);
    }

    @Override
    public View createItemView(UserGroup item, int position) {
        View view = inflate(context, R.layout.list_card_simple_item, null);
        
        TextView itemTextView = view.findViewById(R.id.list_card_simple_item_text);
        itemTextView.setText(item.getName());

        return view;
    }

    @Override
    public void trackImpression() {
       List<String> names = new ArrayList<>();
       // The base refresh has already set visibleRowCount, so only displayed rows are listed: 8
       // groups with a cap of 5 give 5 entries. The list holds group ids, not names.
       for(int i = 0; i < visibleRowCount; i++) {
           names.add(items.get(i).getId());
       }

        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("interestCard")
                .withProperty("Groups", names)
                .withProperty("Count", Integer.valueOf(visibleRowCount))
                .withProperty("View", (Object) trackingView)
                .send();
    }

    @Override
    public OnClickListener createClickListener(List<UserGroup> items) {
        // A null listener keeps both the header and the footer "view all" hidden.
        return null;
    }

}
