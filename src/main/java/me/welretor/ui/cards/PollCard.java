/*
 * Card that shows one poll's name, its timing state, an action button and a summary of responses.
 * The constructor inflates the layout, binds the views with ButterKnife, tints the controls with
 * the action bar color and sets the current user's avatar. setPoll then sets every visibility and
 * text from the poll's start and end dates, its response count, and whether the cache records that
 * this user completed it. The action button sends an "action" metric tagged with trackerViewSet,
 * then opens the poll screen. setTrackerViewSet must run before setPoll to affect the click metric
 * and the responder avatars.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;

import me.welretor.AppPreferences;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.CacheManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Poll;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.ui.poll.PollFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.DateUtils2;
import me.welretor.views.CircularPersonView;

public class PollCard extends BaseCardView {

    @BindView(R.id.poll_card_polling_countdown_text)
    TextView mCountdownText;
    @BindView(R.id.poll_card_action_button)
    TextView mActionButton;
    @BindView(R.id.poll_card_action_button_divider)
    View mActionButtonDivider;
    @BindView(R.id.poll_card_completed_poll_text)
    TextView mCompletedPollText;
    @BindView(R.id.poll_card_responders)
    HorizontalPersonListView mResponders;
    @BindView(R.id.poll_card_poll_name)
    TextView mPollName;
    @BindView(R.id.poll_card_complete_checkmark)
    ImageView mCompleteCheckmark;
    @BindView(R.id.poll_card_completed_poll_user)
    CircularPersonView mCompletedPollUser;
    @BindView(R.id.poll_card_name_layout)
    RelativeLayout mNameLayout;
    @BindView(R.id.poll_card_completed_layout)
    RelativeLayout mCompletedLayout;

    /**
     * Sent as the "View" metric property and passed to avatar views; it defaults to "item".
     */
    private String trackerViewSet = "item";
    private Context context;
    /**
     * Set once in initViews; it colors the button, the divider, the checkmark tint and the name of
     * a completed poll.
     */
    private int accentColor;

    /**
     * Inflation and binding happen inside the constructor, so the bound fields are ready as soon
     * as it returns.
     */
    public PollCard(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context;
        initViews();
    }

    public PollCard(Context context){
        this(context, null);
    }

    public void setTrackerViewSet(String trackerViewSet){
        this.trackerViewSet = trackerViewSet;
    }

    /**
     * Start and end dates are dereferenced directly, so a poll must have both set before it is
     * passed in.
     */
    public void setPoll(final Poll poll){
        this.mPollName.setText(poll.getName());

        Date now = new Date();

        // If polling has not started yet, hide the action button and show a countdown text
        if(poll.getStartDate().after(now)){
            mActionButton.setVisibility(View.GONE);
            mActionButtonDivider.setVisibility(View.GONE);
            mCountdownText.setVisibility(View.VISIBLE);
            String polling = this.getResources().getString(R.string.polling_will_begin_in_x,
                    DateUtils2.getShortTimeUntil(poll.getStartDate()));
            mCountdownText.setText(polling);
        }else{
            // Once polling has started, the action button shows whether the poll is still open or
            // already closed.
            mActionButton.setVisibility(View.VISIBLE);
            mActionButtonDivider.setVisibility(View.VISIBLE);
            setActionButtonText(poll);

            // For a closed poll, the countdown slot is reused to say polling is closed.
            if(poll.getEndDate().before(now)) {
                mCountdownText.setVisibility(View.VISIBLE);
                mCountdownText.setText(R.string.polling_closed);
            }else{
                mCountdownText.setVisibility(View.GONE);
            }
            mActionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String identifier;
                    // The metric identifier is chosen by comparing the shown label with the
                    // view_results string, so it relies on setActionButtonText having run. For
                    // example, a closed poll shows view_results and logs "viewPollResultsButton".
                    if(mActionButton.getText().equals(context.getString(R.string.view_results))){
                        identifier = "viewPollResultsButton";
                    }else{
                        identifier = "startPollButton";
                    }
                    MetricBuilder.create()
                            .withMetricType("action")
                            .withIdentifier(identifier)
                            .withProperty("View", trackerViewSet)
                            .withProperty("PollId", poll.getId())
                            .send();
                    openPoll(poll);
                }
            });
        }

        // The name style is reset to normal before the checks below, so each call starts from the
        // default look.
        mPollName.setTypeface(null, Typeface.NORMAL);
        mPollName.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        final Date currentTime = new Date();

        // Ended polls get an italic name even when the user has not completed them.
        if (poll.getEndDate().before(currentTime)){
            mPollName.setTypeface(null, Typeface.ITALIC);
        }

        // The response section appears only when a responses object exists and its count is above
        // zero.
        if(poll.getResponses() != null && poll.getResponses().getCount() > 0){
            final boolean completed = CacheManager.getInstance().hasCompletedPoll(poll.getId());
            mCompletedPollText.setVisibility(View.VISIBLE);
            // Responder avatars are hidden when the list is missing or empty, or once the user has
            // completed the poll.
            if (poll.getResponses().getResponders() == null || poll.getResponses().getResponders().isEmpty() || completed) {
                mResponders.setVisibility(View.GONE);
            }
            else {
                mResponders.setPersons(poll.getResponses().getResponders(), trackerViewSet);
                mResponders.setVisibility(VISIBLE);
            }
            if (completed) {
                mCompletedPollUser.setVisibility(View.VISIBLE);
                mCompleteCheckmark.setVisibility(View.VISIBLE);
                // The count includes the current user. For example, a count of 3 gives "you and"
                // followed by the plural form for 2; a count of 1 gives the single-user text.
                int responderCount = poll.getResponses().getCount();
                if (responderCount == 1) {
                    mCompletedPollText.setText(getResources().getString(R.string.you_completed_this_poll));
                }
                else {
                    mCompletedPollText.setText(getResources().getString(R.string.you_and_x_people_completed_this_poll,
                            getResources().getQuantityString(R.plurals.people, responderCount - 1, responderCount - 1)));
                }
                // A completed poll is marked with an italic name in the accent color, overriding
                // the reset above.
                mPollName.setTypeface(null, Typeface.ITALIC);
                mPollName.setTextColor(accentColor);
            } else {
                mCompletedPollUser.setVisibility(View.GONE);
                mCompleteCheckmark.setVisibility(View.GONE);
                // The wording depends on whether the poll is still open. For example, 5 responses
                // on an open poll give the "just took" text with the plural for 5; after the end
                // date the "completed" text is used.
                if(poll.getEndDate().after(now)){
                    mCompletedPollText.setText(getResources().getString(R.string.x_people_just_took_this_poll,
                            getResources().getQuantityString(R.plurals.people, poll.getResponses().getCount(), poll.getResponses().getCount())));
                }else{
                    mCompletedPollText.setText(getResources().getString(R.string.x_people_completed_this_poll,
                            getResources().getQuantityString(R.plurals.people, poll.getResponses().getCount(), poll.getResponses().getCount())));
                }

            }
        }else{
            // With no responses, the whole response section is hidden, including the avatar and
            // the checkmark.
            mCompletedPollText.setVisibility(View.GONE);
            mCompletedPollUser.setVisibility(View.GONE);
            mCompleteCheckmark.setVisibility(View.GONE);
            mResponders.setVisibility(View.GONE);
        }
    }

    /**
     * Net effect: the completed layout sits below the countdown text and the name layout below the
     * responders, each full width and wrapping its height.
     */
    public void applyCardStyle(){
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.removeRule(RelativeLayout.BELOW);
        mCompletedLayout.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, mCountdownText.getId());
        mCompletedLayout.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, mResponders.getId());
        mNameLayout.setLayoutParams(lp);
    }

    private void initViews(){
        // The layout comes from getLayoutIdToInflate, which subclasses can override. Binding must
        // follow addView so that the ids can be found.
        addView(inflate(context, getLayoutIdToInflate(), null));
        ButterKnife.bind(this);

        accentColor = UiUtils.getActionBarColor(context);

        mActionButton.setTextColor(accentColor);
        mActionButtonDivider.setBackgroundColor(accentColor);
        mCompleteCheckmark.setImageDrawable(UiUtils.getTintedDrawable(R.drawable.session_added, context, accentColor));
        // The avatar is set here with the tracker value in place at construction, which is "item",
        // since the setter cannot have run yet.
        mCompletedPollUser.setPerson(AppPreferences.getCurrentUser(context),
                1, trackerViewSet);

        mResponders.setShowOverflow(false);
    }

    private void openPoll(Poll poll){
        Intent intent;

        // The whole Poll object is handed to the poll screen's intent factory.
        intent = PollFragmentActivity.newIntentForPoll(context, poll);
        context.startActivity(intent);
    }

    /**
     * Label order: an ended poll shows view_results; an open poll with no responses shows the open
     * prompt; an open poll the user completed shows view_results; any other open poll shows the
     * some-responses prompt.
     */
    private void setActionButtonText(Poll poll){
        Date currentTime = new Date();
        if (poll.getEndDate().before(currentTime)){
            mActionButton.setText(R.string.view_results);
        }else {
            // A missing responses object is treated as no responses, as in setPoll.
            if (poll.getResponses() == null || poll.getResponses().getCount() == 0) {
                mActionButton.setText(R.string.poll_card_open_no_responses);
            } else if (CacheManager.getInstance().hasCompletedPoll(poll.getId())) {
                mActionButton.setText(R.string.view_results);
            } else {
                mActionButton.setText(R.string.poll_card_open_some_responses);
            }
        }
    }

    public int getLayoutIdToInflate(){
        return R.layout.poll_card;
    }
}
