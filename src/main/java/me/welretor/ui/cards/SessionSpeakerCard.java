/*
 * Lists a session's speakers in a card, with a view-all link when the count exceeds a limit read
 * from the styled attributes. setSpeakers collects speaker ids, picks a plural title when there
 * are more speakers than the limit, stores the session title and id, and hands the list to the
 * parent's binding with dividers. Tapping a row built in createPersonView, or its image, sends a
 * click metric and opens the speaker's item details. The view-all listener opens the full speaker
 * list for the session using the collected ids. trackImpression is overridden to send nothing.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.Styleables;
import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.loader.ItemData;
import me.welretor.ui.itemlists.SessionSpeakerListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.views.CircularPersonView;

public class SessionSpeakerCard extends PeopleCard {
    /**
     * Ids of every speaker passed to setSpeakers; the view-all listener hands them to the full
     * list screen.
     */
    private List<String> speakerIds;
    /**
     * Read once in the constructor. It defaults to zero, and with zero any non-empty list shows
     * view-all.
     */
    private int maxVisibleSpeakers;
    private String sessionTitle;
    private String sessionId;

    @Override
    public View createItemView(Object item, int position) {
        return createPersonView((UserProfile) item, position);
    }

    public SessionSpeakerCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr);
        speakerIds = new ArrayList<>();
        // Attributes are read with the ListCardView styleable, and the array is recycled straight
        // after, as TypedArray requires.
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.Styleable.ListCardView);
        maxVisibleSpeakers = attributes.getInt(1, 0);
        attributes.recycle();
    }

    public SessionSpeakerCard(Context context) {
        this(context, null);
    }

    public SessionSpeakerCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setSpeakers(List<UserProfile> speakers, String headerLabel, String sessionTitle, String sessionId) {
        boolean shouldShowViewAll = false;
        if (speakers != null) {
            for (UserProfile speaker : speakers) {
                speakerIds.add(speaker.getId());
            }

            // With a limit of 3, four speakers turn on view-all and a plural title for 4, while
            // three speakers keep the existing title.
            if (speakers.size() > maxVisibleSpeakers) {
                shouldShowViewAll = true;
                // Assigns the title field inherited from the parent card, before the bind call
                // below.
                title = getResources().getQuantityString(R.plurals.speakers, speakers.size(), speakers.size());
            }
        }
        this.sessionTitle = sessionTitle;
        this.sessionId = sessionId;

        // Runs even for a null list, with view-all off.
        bindItemsWithDividers(speakers, headerLabel, shouldShowViewAll);
    }

    @Override
    public void trackImpression() {}

    @Override
    public void onPersonClicked(UserProfile person, int inPosition) {
        trackSpeakerClicked(person, inPosition);
    }

    @Override
    public View createPersonView(final UserProfile speaker, final int inPosition) {
        View rowLayout = inflate(context, R.layout.user_list_item, null);
        CircularPersonView speakerImage = rowLayout.findViewById(R.id.user_list_item_profile_image);
        TextView text = rowLayout.findViewById(R.id.user_list_item_text);
        TextView description = rowLayout.findViewById(R.id.user_list_item_description);
        ImageButton followButton = rowLayout.findViewById(R.id.user_list_item_follow_button);
        // Speaker rows never show a follow button; it is hidden again further down.
        followButton.setVisibility(GONE);
        text.setMaxLines(1);

        speakerImage.setPerson(speaker, 1, getViewTrackerConstant());

        text.setText(speaker.getDisplayName());
        String title = speaker.getTitle();
        String company = speaker.getCompany();
        // The company is set first as a default, then either overwritten or hidden below.
        description.setText(speaker.getCompany());
        // Description is hidden only when both title and company are blank; otherwise the
        // combined text replaces the company set above.
        if (!org.apache.commons.lang3.StringUtils.isNotBlank(title) && !org.apache.commons.lang3.StringUtils.isNotBlank(company)) {
            description.setVisibility(GONE);
        } else {
            description.setVisibility(VISIBLE);
            // formatTitleAndCompany gets both values, and one of them may be blank here.
            description.setText(ItemData.formatTitleAndCompany(title, company));
        }

        followButton.setVisibility(GONE);
        // The row and the avatar share the same handler, so tapping either sends the click metric
        // and opens the details screen.
        bindSpeakerClick(rowLayout, speaker, inPosition);
        // also allow clicking on the image to open info
        bindSpeakerClick(speakerImage, speaker, inPosition);

        return rowLayout;
    }

    @Override
    public OnClickListener createClickListener(final List people) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                trackViewAll();
                context.startActivity(SessionSpeakerListFragmentActivity.createIntent(context, speakerIds, sessionTitle, sessionId));
            }
        };
    }

    private void trackViewAll() {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("sessionDetailButton")
                .withProperty("Type", (Object) "speakerCardViewAll")
                .withProperty("ItemId", (Object) sessionId)
                .send();
    }

    private void trackSpeakerClicked(UserProfile profile, int inPosition) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("sessionDetailButton")
                .withProperty("Type", (Object) "speakerCardItemButton")
                .withProperty("ItemId", (Object) sessionId)
                .withProperty("Index", inPosition)
                .withProperty("TargetItemId", (Object) profile.getId())
                .send();
    }

    private void bindSpeakerClick(View clickable, final UserProfile speaker, final int inPosition) {
        clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPersonClicked(speaker, inPosition);
                // Details open by the speaker's item id, not by the profile id sent in the metric.
                Intent intent = ItemDetailsFragmentActivity.newIntent(speaker.getItemId(), getContext());
                getContext().startActivity(intent);
            }
        });
    }
}
