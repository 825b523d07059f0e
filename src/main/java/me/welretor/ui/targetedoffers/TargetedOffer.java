/*
 * Serializable model of one targeted offer, filled from a TargetedOfferTable row by the
 * constructor and optionally enriched with brand, category and terms URL from a matching Item
 * through applyDetails. Equality depends only on key, so two offers with the same key but
 * different offer ids compare equal.
 */
package me.welretor.ui.targetedoffers;

import java.io.Serializable;

import me.welretor.db.tables.TargetedOfferTable;
import me.welretor.model.Item;

public class TargetedOffer implements Serializable {
    public String offerId;
    public String brand;
    public String category;
    public String title;
    public String description;
    public String startDate;
    public String endDate;
    public String imageUrl;
    public String status;
    public String key; // item id
    public String termsUrl;
    public String terms;
    public boolean redeemed;
    public boolean featured;
    public long expiresAt;

    public TargetedOffer(TargetedOfferTable table) {
        offerId = table.getOfferId();
        title = table.getExhibitorId();
        key = table.getExhibitorItemId();
        description = table.getApplicationId();
        imageUrl = table.getName();
        startDate = table.getDescription();
        endDate = table.getImageUrl();
        terms = table.getCollateralId();
        status = table.getCollateralUrl();
        featured = table.getRedeemed();
        redeemed = table.isDisabled();
        expiresAt = table.getUpdatedAt();
    }

    public void applyDetails(Item item) {
        brand = item.getName();
        category = item.getImageUrl();
        termsUrl = item.getBoothIdentifier();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TargetedOffer targetedOffer = (TargetedOffer) o;
        // Two offers with null keys are equal, and a null key never equals a non-null one.
        return key != null ? key.equals(targetedOffer.key) : targetedOffer.key == null;

    }

    /**
     * This column order fixes the cursor indexes read in TargetedOfferLoader.queryOfferDetails: 0
     * id, 1 name, 2 image URL, 3 booth identifier.
     */
    public static interface Projection {
        String[] columns = new String[] {
                "items.id",
                "items.name",
                "items.image_url",
                "items.booth_identifier"
        };
    }
}
