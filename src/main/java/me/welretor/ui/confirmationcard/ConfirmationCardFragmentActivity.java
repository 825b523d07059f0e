/*
 * Shows a user's newly earned points and badges as horizontally paged cards over a dimmed window.
 * start checks the score and launches the activity with the score as a serialized extra. onCreate
 * reads it back, builds the cards and gives them to the pager. buildCards sets each card's button
 * text and listener before the pager creates the card views, because the cards read that state
 * when they draw their buttons. Back, the close button, a tap on the container and a lone card's
 * Dismiss button all close through shouldRedirectToLogin.
 */
package me.welretor.ui.confirmationcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import me.welretor.activity.SessionTimeoutActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Badge;
import me.welretor.model.UserScore;

/**
 * Activity to display awards earned by user i.e. points or a badge.
 */
public class ConfirmationCardFragmentActivity extends SessionTimeoutActivity {

    private ViewPager viewPager;
    private ImageButton closeButton;

    /**
     * Does nothing for a missing or finishing activity, a null score, or a score whose badge and
     * award lists are both null.
     */
    public static void start(UserScore userScore, Activity activity) {
        if (activity == null || activity.isFinishing() || userScore == null ||
                (userScore.getBadges() == null && userScore.getPointAwards() == null))
            return;

        activity.startActivity(createIntent(activity, userScore));
    }

    public static Intent createIntent(Context context, UserScore userScore) {
        Intent intent = new Intent(context, ConfirmationCardFragmentActivity.class);
        intent.putExtra("ARGS", userScore);
        return intent;
    }

    /**
     * Back finishes with the slide-out-top animation instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        shouldRedirectToLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cards' button text and listener are not saved, so no card is restored: the pager
        // gets the ones buildCards makes anew.
        super.onCreate(null);
        setContentView(R.layout.confirmation_card_pager);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
        viewPager = (ViewPager) findViewById(R.id.confirmation_card_pager);
        UserScore userScore = (UserScore) getIntent().getSerializableExtra("ARGS");
        // A missing extra or a score with nothing to show closes the activity before any card is
        // built.
        if (userScore == null || !userScore.hasAwardsOrBadges()) {
            finish();
        } else {
            viewPager.setAdapter(new CardPagerAdapter(getSupportFragmentManager(), buildCards(userScore)));
            viewPager.setPageTransformer(true, new CardPageTransformer());
            viewPager.setClipToPadding(false);
            Point screenSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(screenSize);
            // A negative margin makes pages overlap so that neighbouring cards peek in. On a
            // screen 1080 px wide it is -(1080 × 0.18) = -194.4, which the cast turns into -194.
            viewPager.setPageMargin((int) -((float) screenSize.x * 0.18f));
            // Keeps up to two pages on each side of the shown one alive, so the next cards already
            // exist.
            viewPager.setOffscreenPageLimit(2);

            WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            windowParams.dimAmount = 0.8f;
            getWindow().setAttributes(windowParams);
            closeButton = (ImageButton) findViewById(R.id.confirmation_card_close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shouldRedirectToLogin();
                }
            });
            findViewById(R.id.confirmation_card_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shouldRedirectToLogin();
                }
            });
        }
    }

    /**
     * The exit animation is set right after finish so that it replaces the default closing
     * transition.
     */
    private void shouldRedirectToLogin() {
        finish();
        overridePendingTransition(R.anim.slide_out_top, R.anim.slide_out_top);
    }

    private List<BaseCardFragment> buildCards(UserScore userScore) {
        List<BaseCardFragment> cards = new ArrayList<>();
        if (userScore.getPointAwards() != null && !userScore.getPointAwards().isEmpty()) {
            cards.add(PointsInfoFragment.newInstance(userScore));
        }
        if (userScore.getBadges() != null && !userScore.getBadges().isEmpty()) {
            for (Badge badge : userScore.getBadges()) {
                cards.add(BadgeFragment.newInstance(badge));
            }
        }

        // A single card gets a Dismiss button that closes the activity. With several cards, each
        // button except the last pages forward and the last returns to the first. For points plus
        // two badges, card 0 goes to 1, card 1 goes to 2, and card 2 goes back to 0.
        if (cards.size() == 1) {
            cards.get(0).setButtonText(R.string.Dismiss);
            cards.get(0).setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shouldRedirectToLogin();
                }
            });
        } else {
            for (final BaseCardFragment card : cards) {
                // indexOf finds each card's own place because every card is a distinct new
                // instance. position is final so the listener can capture it.
                final int position = cards.indexOf(card);
                if (position < cards.size() - 1) {
                    card.setButtonText(R.string.confirmation_card_button_next);
                    card.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPager.setCurrentItem(position + 1, true);
                        }
                    });
                } else {
                    card.setButtonText(R.string.confirmation_card_button_first);
                    card.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPager.setCurrentItem(0, true);
                        }
                    });
                }
            }
        }
        return cards;
    }
}
