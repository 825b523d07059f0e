/*
 * Shows an empty-state card with a single coloured button that opens the user list. The layout is
 * inflated into the card and bound with Butter Knife before the button is set up, because setup
 * uses the bound mActionButton. The button colour is the action bar colour read at construction
 * time.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.views.ColoredButton;

public class NoFollowersCard extends BaseCardView {
    /**
     * Kept for the click handler, which starts the activity with it.
     */
    private Context context;

    @BindView(R.id.card_no_followers_action_button)
    ColoredButton mActionButton;

    public NoFollowersCard(Context context) {
        this(context, null, 0);
    }

    public NoFollowersCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoFollowersCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(this.context, R.layout.card_no_followers, this);
        ButterKnife.bind(this);
        // Must come after ButterKnife.bind, since mActionButton is not assigned before the bind.
        applyCardStyle();
    }

    private void applyCardStyle() {
        mActionButton.setup(getContext().getString(R.string.see_whos_here),
                UiUtils.getActionBarColor(context),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(UsersFragmentActivity.newIntent(context));
                    }
                });
    }
}
