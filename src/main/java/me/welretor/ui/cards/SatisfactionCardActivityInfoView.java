/*
 * Feed card that asks the user to rate their satisfaction with an item through a row of smileys.
 * The constructor injects dependencies, binds the smiley bar and text switcher, sets fade
 * animations on the switcher and registers the card as a listener on the shared rating cache.
 * bindComment reads the satisfaction item from the feed activity. If the cache already holds a
 * rating for that item id, the card shows the submitted text and that rating. Otherwise it arms
 * the smiley bar, and a selection queues a SatisfactionJob and sends a metric. The cache listener
 * is removed when the view leaves the window.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.CacheListener;
import me.welretor.cache.CacheManager;
import me.welretor.cache.CacheStore;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.jobs.SatisfactionJob;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.ItemRef;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.util.ClassNames;
import me.welretor.views.DDSmileyBar;
import me.welretor.views.activityfeed.ActivityInfoView;

public class SatisfactionCardActivityInfoView extends ActivityInfoView implements CacheListener {
    private static final String TAG = ClassNames.getClassName(SatisfactionCardActivityInfoView.class);
    @BindView(R.id.satisfaction_card_user_rating)
    DDSmileyBar mUserRating;
    @BindView(R.id.satisfaction_card_text)
    TextSwitcher mSatisfactionCardText;
    private ItemRef satisfaction;
    private Context context;
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;

    private CacheStore ratingCache;
    private int selectedRating;

    /**
     * Filled by the inject call in the constructor, so it is set before any rating can be
     * submitted.
     */
    JobManagerSingleton jobManager;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.satisfaction_card;
    }

    public SatisfactionCardActivityInfoView(Context context, AttributeSet attrs) {
        super( context, attrs);

        // Injection runs before binding and before any field is used, so jobManager is ready by
        // the time a smiley listener fires.
        WelreTorApplication.getInstance().getConfiguration().inject(this);

        // Binds mUserRating and mSatisfactionCardText; every step below in the constructor needs
        // them.
        ButterKnife.bind(this);

        this.context = context;
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        // The factory must be set before the first setText, because a TextSwitcher creates its two
        // TextViews through it.
        setupTextFactory();
        mSatisfactionCardText.setInAnimation(fadeInAnimation);
        mSatisfactionCardText.setOutAnimation(fadeOutAnimation);
        this.ratingCache = CacheManager.getInstance();
        // Registered once per instance; onDetachedFromWindow removes it again.
        ratingCache.addListener(this);
    }

    @Override
    protected void bindComment(FeedActivity postedAction) {
        // Nothing is rebound when the activity or its context is missing, so the card keeps what
        // it showed before.
        if (postedAction != null && postedAction.getActivityContext() != null) {
            satisfaction = postedAction.getActivityContext().getSatisfaction();

            // An impression is sent on every bind, before the cache check, so it is recorded
            // whether or not the user already rated.
            trackImpression(satisfaction);

            // The cache holds the rating as a string keyed by item id. A stored "4" is parsed to 4
            // and shown as the selected smiley, and no selection listener is set in this branch.
            if (ratingCache.contains(satisfaction.getItemId())) {
                int selectedRating = Integer.parseInt(CacheManager.getInstance().getValue(satisfaction.getItemId()));
                mSatisfactionCardText.setText(getResources().getString(R.string.satisfaction_card_submitted_text));
                mUserRating.setUserSelectedRating(selectedRating);
            } else {
                // The true flag matches what onCacheLoaded passes when no rating is cached for the
                // item.
                mUserRating.init(context, true);
                mSatisfactionCardText.setText(getResources().getString(R.string.satisfaction_card_how_text));

                mUserRating.setOnRatingChangeListener(new DDSmileyBar.SmileyChangeListener(){
                    @Override
                    public void onSmileySelected(int rating) {
                        // Assigns the field that trackRatingSubmitted reads, so it must be set
                        // before that call.
                        selectedRating = rating;
                        mSatisfactionCardText.setText(getResources().getString(R.string.satisfaction_card_submitted_text));

                        // The rating is submitted as a background job keyed by item id; the cache
                        // is not written here.
                        submitRating(satisfaction.getItemId(), selectedRating);

                        trackRatingSubmitted(satisfaction);
                    }
                });
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ratingCache.removeListener(this);
    }

    @Override
    public void onCacheLoaded() {
        // Cache contents may have changed, so the view is redrawn and remeasured before the smiley
        // bar is reinitialised.
        invalidate();
        requestLayout();
        if (satisfaction != null) {
            // The flag is true only when no rating is cached for the bound item; it is also true
            // in the else branch, when no item is bound yet.
            mUserRating.init(getContext(), !ratingCache.contains(satisfaction.getItemId()));
        }else
            mUserRating.init(getContext(), true);

    }

    private void setupTextFactory(){
        mSatisfactionCardText.setFactory(new ViewSwitcher.ViewFactory(){
            @Override
            public View makeView() {
                TextView textView = new TextView(context);
                // add some formatting
                textView.setTextSize(18);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(1);
                textView.setTypeface(null, 0);
                return textView;
            }
        });
    }

    private void trackRatingSubmitted(ItemRef entity) {
        // Reads the selectedRating field rather than a parameter, so it reports the most recent
        // smiley choice.
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("satisfactionButton")
                .withProperty("Rating", selectedRating)
                .withProperty("SatisfactionId", entity.getItemId())
                .send();
    }

    private void trackImpression(ItemRef entity) {
        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("satisfactionCard")
                .withProperty("SatisfactionId", entity.getItemId())
                .send();
    }

    /**
     * Queued through the injected job manager; the method returns without waiting for the job.
     */
    private void submitRating(long itemId, int rating) {
        jobManager.addJob(new SatisfactionJob(itemId, rating));
    }

}
