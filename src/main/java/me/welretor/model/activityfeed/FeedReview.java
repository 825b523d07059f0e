/*
 * Feed review that adds a comment and a numeric rating from JSON to the inherited id.
 */
package me.welretor.model.activityfeed;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class FeedReview extends BaseFeedItem{

    private static final long serialVersionUID = 1L;

    @SerializedName("Comment")
    private String comment;

    @SerializedName("Rating")
    private int rating;

    public FeedReview(){}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The id check runs first through BaseFeedItem, so reviews with different ids differ even
        // when comment and rating match. A rating missing from the JSON stays 0.
        if (!super.equals(o)) return false;
        FeedReview that = (FeedReview) o;
        return rating == that.rating && Objects.equals(comment, that.comment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), comment, rating);
    }
}
