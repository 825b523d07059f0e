package me.welretor.model;

/**
 * A list entry of the offers screen turned back into an offer model for its card. The list entry
 * keeps the offer's fields under other names (see ui.targetedoffers.TargetedOffer), which are
 * mapped back here. The fields are transient, as the offer itself holds the same values.
 */
public class TargetedOfferData extends TargetedOffer {
    private static final long serialVersionUID = 1L;

    public transient String offerId;
    public transient String applicationId;
    public transient String name;
    public transient String description;
    public transient String imageUrl;
    public transient String exhibitorItemId;
    public transient String exhibitorId;
    public transient String exhibitorImageUrl;
    public transient String exhibitorName;
    public transient String boothIdentifier;
    public transient String collateralId;
    public transient String collateralUrl;
    public transient boolean redeemed;
    public transient boolean disabled;
    public transient long updatedMillis;

    private TargetedOfferData() {
    }

    /**
     * The superclass is built from a filled copy made by from. fill then runs again because the
     * super call does not set this instance's own transient fields.
     */
    public TargetedOfferData(me.welretor.ui.targetedoffers.TargetedOffer offer) {
        super(from(offer));
        fill(offer);
    }

    private static TargetedOfferData from(me.welretor.ui.targetedoffers.TargetedOffer offer) {
        TargetedOfferData data = new TargetedOfferData();
        data.fill(offer);
        return data;
    }

    /**
     * Each field takes the list entry's field at the same position in the list entry's own layout.
     * The names on the two sides do not match, so keep both sides in step when either class
     * changes.
     */
    private void fill(me.welretor.ui.targetedoffers.TargetedOffer offer) {
        offerId = offer.offerId;
        exhibitorId = offer.title;
        exhibitorItemId = offer.key;
        applicationId = offer.description;
        name = offer.imageUrl;
        description = offer.startDate;
        imageUrl = offer.endDate;
        collateralId = offer.terms;
        collateralUrl = offer.status;
        redeemed = offer.featured;
        disabled = offer.redeemed;
        updatedMillis = offer.expiresAt;
        exhibitorName = offer.brand;
        exhibitorImageUrl = offer.category;
        boothIdentifier = offer.termsUrl;
    }
}
