/*
 * A flat PollCard with no elevation, padding or corner radius that inflates poll_card.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.util.AttributeSet;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.cards.PollCard;

public class PollCardActivityStyleView extends PollCard {

    public PollCardActivityStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCardElevation(0);
        setContentPadding(0, 0, 0, 0);
        setRadius(0);
    }

    @Override
    public int getLayoutIdToInflate() {
        return R.layout.poll_card;
    }
}
