/*
 * Abstract list card that draws each item as a person row and sends taps to a profile screen
 * before passing them to a subclass hook. createItemView casts each item to UserProfile and builds
 * its row through createPersonView. bindItems rebuilds the subtitle from the list size, then hands
 * the list to the superclass. buildPeopleItems turns the leading visible rows into flagged values
 * that carry the cached follow state and whether an image URL is set.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.cache.CacheManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public abstract class PeopleCard extends ListCardView {
    public PeopleCard(Context context){
        this(context, null);
    }

    public PeopleCard(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public PeopleCard(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Called after the profile activity has been started for the tapped row, with the position
     * captured when the row was built.
     */
    public abstract void onPersonClicked(UserProfile user, int position);

    @Override
    public View createItemView(Object object, int position) {
        // Items must be UserProfile instances; any other type fails here with a
        // ClassCastException.
        return createPersonView((UserProfile) object, position);
    }

    public View createPersonView(final UserProfile user, final int position) {
        // Each call inflates a new row with no parent view, so nothing is recycled by this method.
        View view = inflate(context, R.layout.user_list_item, null);
        CircularPersonView profileImage = view.findViewById(R.id.user_list_item_profile_image);
        TextView userNameText = view.findViewById(R.id.user_list_item_text);
        TextView companyText = view.findViewById(R.id.user_list_item_description);
        ImageButton followButton = view.findViewById(R.id.user_list_item_follow_button);

        // The shared row layout has a follow button, but this card always hides it.
        followButton.setVisibility(View.GONE);

        // Removes any line cap so long names wrap in full instead of being cut off.
        userNameText.setMaxLines(Integer.MAX_VALUE);
        // The avatar is tagged with the subclass's view tracker constant.
        profileImage.setPerson(user, 1, getViewTrackerConstant());
        userNameText.setText(user.getFullName());
        companyText.setText(user.getCompany());
        // The company line collapses whenever the company is blank, so the name row
        // doesn't keep an empty gap below it.
        if (StringUtils.isBlank(user.getCompany())) {
            companyText.setVisibility(View.GONE);
        } else {
            companyText.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user and position come from the final parameters, so each listener opens the
                // profile for the row it was built with. The profile screen opens first, then the
                // subclass hook runs.
                Intent intent = ProfileDisplayFragmentActivity.newIntent(user.getId(),
                        getContext());
                getContext().startActivity(intent);

                onPersonClicked(user, position);
            }});

        return view;
    }

    @Override
    protected void bindItems(List items, String countText) {
        // A null list keeps the old subtitle; otherwise the count text is rebuilt from the plural
        // resource, e.g. 3 items gives the "other" form with 3.
        if(items != null){
            this.subtitle = getResources().getQuantityString(R.plurals.people, items.size(), items.size());
        }
        super.bindItems(items, countText);
    }

    protected List<ScreenTypeResolver.FlaggedValue> buildPeopleItems(){
        List<ScreenTypeResolver.FlaggedValue> values = new ArrayList<ScreenTypeResolver.FlaggedValue>();
        // Walks only the first visibleRowCount entries, so visibleRowCount must not exceed items.size() or
        // get(i) throws.
        for(int i = 0; i < visibleRowCount; i++){
            final UserProfile profile = (UserProfile) items.get(i);
            // Follow state is read from the cache when the list is built, so later follow changes
            // show only after a rebuild.
            boolean isFollowed = CacheManager.getInstance().isFollowing(profile.getId());
            // Each value carries the profile id, its row index, the follow flag, and whether a
            // non-blank image URL exists.
            values.add(new ScreenTypeResolver.FlaggedValue(
                    profile.getId(),
                    i,
                    isFollowed,
                    StringUtils.isNotBlank(profile.getImageUrl())));
        }
        return values;
    }
}
