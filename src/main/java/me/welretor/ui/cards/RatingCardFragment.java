/*
 * Fragment that hosts a RatingCardView for one item. newInstance stores the item id, name and list
 * id in the arguments. onCreateView builds the card, copies the container's layout params, shows
 * or hides the container from the ratings config flag, reads the arguments back and binds the
 * card. The setters change fields only; bindCard must be called afterwards to show the change, and
 * both bindCard and updateAverage need onCreateView to have created the card first.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.config.ConfigKey;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

public class RatingCardFragment extends androidx.fragment.app.Fragment {
    private String itemId;
    private String itemName;
    private String listId;
    private RatingCardView ratingCard;
    /**
     * Saved in onAttach; used to build the card and to read the config flag.
     */
    private Context context;

    public static RatingCardFragment newInstance(String itemId, String itemName, String listId){
        RatingCardFragment fragment = new RatingCardFragment();
        Bundle args = new Bundle();
        args.putString("itemid", itemId);
        args.putString("itemname", itemName);
        args.putString("listid", listId);
        fragment.setArguments(args);
        return fragment;
    }

    public void bindCard(){
        // The card is bound only when both the id and the name are non-empty; otherwise it stays
        // unbound.
        if(StringUtils.isNotEmpty(itemId) && StringUtils.isNotEmpty(itemName)) {
            ratingCard.bind(itemId, itemName, listId, "item", null);
        }
    }

    /**
     * Forwards to the card, which ignores a zero or negative count or rating.
     */
    public void updateAverage(int numRatings, double rating){
        ratingCard.showAverageRating(numRatings, rating);
    }

    public void setItemName(String name){
        itemName = name;
    }

    public void setItemId(String id){
        itemId = id;
    }

    public void setListId(String listId){
        this.listId = listId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ratingCard = new RatingCardView(context);
        if(container != null) {
            // The card reuses the container's own layout params object.
            ratingCard.setLayoutParams(container.getLayoutParams());
            applyVisibility(container);
        }
        // Values from the arguments overwrite anything set through the setters before the view was
        // created; a missing key sets that field to null.
        if(getArguments() != null) {
            itemId = getArguments().getString("itemid", null);
            itemName = getArguments().getString("itemname", null);
            listId = getArguments().getString("listid", null);
        }
        // bindCard passes no impression name, so no impression metric is sent from this fragment.
        bindCard();

        return ratingCard;
    }

    private void applyVisibility(ViewGroup container){
        // ENABLE_RATINGS defaults to true when absent. When it is false, only the container is
        // hidden; the card is still created and bound.
        if(CloudConfigFileManager.getBooleanOrDefault(context, ConfigKey.ENABLE_RATINGS, true)) {
            container.setVisibility(View.VISIBLE);
        }
        else {
            container.setVisibility(View.GONE);
        }
    }
}
