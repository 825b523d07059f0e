/*
 * An offer tied to an exhibitor item, built by Gson from the serialized names or copied from a
 * TargetedOfferData record by the first constructor. The static toJson and fromJson pair converts
 * whole lists with a Gson instance the caller supplies, so a list round-trips only when both calls
 * use compatibly configured instances. Several getters return the same field under another name.
 * Equality covers the offer's own fields but not the disabled flag or update time held in
 * BaseModel.
 */
package me.welretor.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class TargetedOffer extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("OfferID")
    private String offerId;
    @SerializedName("ApplicationID")
    private String applicationId;
    @SerializedName("Name")
    private String name;
    @SerializedName("Description")
    private String description;
    @SerializedName("ImageURL")
    private String imageUrl;
    @SerializedName("ExhibitorItemID")
    private String exhibitorItemId;
    @SerializedName("ExhibitorID")
    private String exhibitorId;
    @SerializedName("ExhibitorImageURL")
    private String exhibitorImageUrl;
    @SerializedName("ExhibitorName")
    private String exhibitorName;
    @SerializedName("BoothIdentifier")
    private String boothIdentifier;
    @SerializedName("CollateralID")
    private String collateralId;
    @SerializedName("CollateralURL")
    private String collateralUrl;
    @SerializedName("Redeemed")
    private boolean redeemed;
    /**
     * Filled only from JSON; the copying constructor leaves this field and activityGroupId null.
     */
    @SerializedName("Route")
    private String route;
    @SerializedName("ActivityGroupID")
    private String activityGroupId;


    /**
     * Copies every field from the data record except route and activityGroupId, which stay null.
     * The disabled flag and update time go through BaseModel setters. updatedMillis is taken as
     * epoch milliseconds, so 0 yields the epoch instant.
     */
    public TargetedOffer(TargetedOfferData offer) {
        this.offerId = offer.offerId;
        this.applicationId = offer.applicationId;
        this.name = offer.name;
        this.description = offer.description;
        this.imageUrl = offer.imageUrl;
        this.exhibitorItemId = offer.exhibitorItemId;
        this.exhibitorId = offer.exhibitorId;
        this.exhibitorImageUrl = offer.exhibitorImageUrl;
        this.exhibitorName = offer.exhibitorName;
        this.boothIdentifier = offer.boothIdentifier;
        this.collateralId = offer.collateralId;
        this.collateralUrl = offer.collateralUrl;
        this.redeemed = offer.redeemed;
        setDisabled(offer.disabled);
        // Calendar.getInstance() uses the default time zone, but a Date built from milliseconds is
        // the same instant in any zone, so the zone does not change the stored value.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(offer.updatedMillis);
        setUpdated(cal.getTime());
    }

    /**
     * No-argument constructor. Gson uses it when one exists, so fields start at Java defaults
     * before the JSON values are applied.
     */
    public TargetedOffer() {
    }

    /**
     * Serializes the whole list in one call; with Gson's defaults a null list gives the JSON text
     * "null".
     */
    public static String toJson(final List<TargetedOffer> offers, final Gson gson)  {
         return gson.toJson(offers);
    }

    public static List<TargetedOffer> fromJson(final String json, final Gson gson) {
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds TargetedOffer elements instead of untyped maps. Input of "null" or empty text
        // returns null.
        return gson.fromJson(json, new TypeToken<List<TargetedOffer>>(){}.getType());
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(String exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public String getExhibitorItemId() {
        return exhibitorItemId;
    }

    public String getExhibitorImageUrl() {
        return exhibitorImageUrl;
    }

    public String getBoothIdentifier() {
        return boothIdentifier;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getExhibitorName() {
        return exhibitorName;
    }

    public String getName() {
        return name;
    }

    /**
     * The offer's title, which is its name.
     */
    public String getTitle() {
        return name;
    }

    /**
     * The exhibitor item the offer belongs to.
     */
    public String getItemId() {
        return exhibitorItemId;
    }

    /**
     * Where the offer is redeemed: the exhibitor's booth.
     */
    public String getLocation() {
        return boothIdentifier;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    /**
     * An offer is redeemed by having its collateral emailed, so this is the redeemed flag.
     */
    public boolean isCollateralSent() {
        return redeemed;
    }

    public String getCollateralId() {
        return collateralId;
    }

    public void setCollateralId(String collateralId) {
        this.collateralId = collateralId;
    }

    public String getCollateralUrl() {
        return collateralUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TargetedOffer that = (TargetedOffer) o;
        // Compares only the offer's own fields and does not call super.equals, so two offers that
        // differ only in the disabled flag or update time are equal.
        return redeemed == that.redeemed &&
                Objects.equals(offerId, that.offerId) &&
                Objects.equals(exhibitorId, that.exhibitorId) &&
                Objects.equals(exhibitorItemId, that.exhibitorItemId) &&
                Objects.equals(exhibitorImageUrl, that.exhibitorImageUrl) &&
                Objects.equals(boothIdentifier, that.boothIdentifier) &&
                Objects.equals(exhibitorName, that.exhibitorName) &&
                Objects.equals(applicationId, that.applicationId) &&
                Objects.equals(name, that.name) &&
                Objects.equals(description, that.description) &&
                Objects.equals(imageUrl, that.imageUrl) &&
                Objects.equals(collateralId, that.collateralId) &&
                Objects.equals(collateralUrl, that.collateralUrl) &&
                Objects.equals(route, that.route) &&
                Objects.equals(activityGroupId, that.activityGroupId);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal offers always share a hash.
        return Objects.hash(offerId, exhibitorId, exhibitorItemId, exhibitorImageUrl, boothIdentifier, exhibitorName, applicationId, name, description, imageUrl, redeemed, collateralId, collateralUrl, route, activityGroupId);
    }
}
