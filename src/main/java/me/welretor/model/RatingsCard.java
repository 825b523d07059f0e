package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Session the user is asked to rate, with its current average. tag and rank are filled on the
 * device with the session's speaker names and speaker count.
 */
public class RatingsCard implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("ItemId")
    private String itemId;

    @SerializedName("ItemTitle")
    private String itemTitle;

    @SerializedName("AverageRating")
    private double averageRating;

    @SerializedName("ReviewCount")
    private int reviewCount;

    /**
     * Transient, so both Java serialization and Gson skip tag and rank. After either round trip
     * tag is null and rank is 0, and both must be filled again.
     */
    private transient String tag;

    private transient int rank;

    public String getItemId() {
        return itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
