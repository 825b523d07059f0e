/*
 * RecyclerView adapter that shows a list of TargetedOffer objects as TargetedOfferCard views.
 * setOffers must be called before any holder is created, since inflation uses the context stored
 * there; until then the item count is zero. Each bind wraps the offer in a new TargetedOfferData
 * and hands it to the card along with the list's tracker name.
 */
package me.welretor.ui.targetedoffers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.TargetedOfferData;
import me.welretor.ui.cards.TargetedOfferCard;

public class TargetedOfferAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<TargetedOffer> offers;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOfferViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOfferViewHolder((TargetedOfferViewHolder) holder, position);
    }

    public void setOffers(Context context, final List<TargetedOffer> offers) {
        this.context = context;
        this.offers = offers;
        // A null list still replaces the fields but sends no notification; the count reads zero at
        // the next layout.
        if (offers != null) {
            notifyDataSetChanged();
        }
    }

    public List<TargetedOffer> getOffers() {
        return offers;
    }

    public TargetedOfferViewHolder createOfferViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.targeted_offer_card, parent, false);
        return new TargetedOfferViewHolder(v);
    }

    public void bindOfferViewHolder(TargetedOfferViewHolder holder, final int position) {
        // A null list or a null entry leaves the holder unchanged.
        if (offers == null || (offers.get(position) == null)) {
            return;
        }

        final TargetedOffer cardOffer = offers.get(position);
        final TargetedOfferData cardData = new TargetedOfferData(cardOffer);
        holder.card.setTrackerViewSet("targetedOffersList");
        holder.card.setData(cardData);
    }

    @Override
    public int getItemCount() {
        return offers == null ? 0 : offers.size();
    }

    public static class TargetedOfferViewHolder extends RecyclerView.ViewHolder {
        private final TargetedOfferCard card;

        public TargetedOfferViewHolder(View v) {
            super(v);
            // Card elevation, radius and padding are set once per holder, not on each bind.
            card = (TargetedOfferCard) v.findViewById(R.id.targeted_offer_card);
            card.setCardElevation(2f);
            card.setRadius(2f);
            card.setContentPadding(8, 8, 8, 8);
            card.setUseCompatPadding(true);
        }

    }


}
