/*
 * Holds an average rating and its comment count, filled by Gson from the AverageRatingRate and
 * AverageRatingComments keys or built by parse from a line of whitespace-separated text; equals
 * and hashCode both use the two fields.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.StringTokenizer;

public class AverageRating implements Serializable {

	@SerializedName("AverageRatingRate")
	private float averageRating;
	@SerializedName("AverageRatingComments")
	private int averageRatingComments;

	/**
	 * Reads four whitespace-separated tokens, keeping the first as the rating and the fourth as
	 * the comment count and skipping the two between; for "4.5 out of 12" the rating is 4.5 and
	 * the count is 12. Fewer than four tokens throws NoSuchElementException, and a non-numeric
	 * kept token throws NumberFormatException.
	 */
	public static AverageRating parse(String line) {
		StringTokenizer st = new StringTokenizer(line);
		String avgRatingStr = st.nextToken();
		st.nextToken();
		st.nextToken();
		String avgRatingCommentsStr = st.nextToken();

		AverageRating avgRating = new AverageRating();
		avgRating.setAverageRating(Float.parseFloat(avgRatingStr));
		avgRating.averageRatingComments = Integer.parseInt(avgRatingCommentsStr);

		return avgRating;
	}

	public float getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(float averageRating) {
		this.averageRating = averageRating;
	}

	@Override
	public int hashCode() {
		// Both +0.0f and -0.0f compare equal to +0.0f here, so either one hashes to 0; every other
		// value, NaN included, uses its raw bit pattern.
		int result = (averageRating != +0.0f ? Float.floatToIntBits(averageRating) : 0);
		result = 31 * result + averageRatingComments;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Fields are compared only when Object.equals (identity) is false; identical references
		// therefore return true, and a different class throws ClassCastException.
		if(!super.equals(obj)){
			AverageRating other = (AverageRating) obj;
			return ObjectEquality.equalsNullSafe(this.averageRating, other.averageRating) &&
					ObjectEquality.equalsNullSafe(this.averageRatingComments, other.averageRatingComments);
		}

		return true;

	}

	@Override
	public String toString() {
		return "AverageRating [ averageRating='" + averageRating + "' averageRatingComments='" + averageRatingComments + "'";
	}

}
