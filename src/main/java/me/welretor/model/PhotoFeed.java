/*
 * Models a photo feed entry read from JSON and turns it into one ContentProviderOperation on the
 * item's PhotoFeedTable URI. A disabled entry becomes a delete. Otherwise it becomes an insert of
 * the ID, creation time, comment and like counts, and first image URL. LikeCount and CommentCount
 * wrap the nested count objects from the JSON.
 */
package me.welretor.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.db.provider.PhotoFeedTable;

public class PhotoFeed extends BaseModel {

	@SerializedName("IsPromoted")
	private boolean promoted;

	@SerializedName("Images")
	private List<Image> images;

	@SerializedName("Likes")
	private LikeCount likes;

	@SerializedName("Comments")
	private CommentCount comments;

	@SerializedName("Created")
	private Date created;


	@Override
	public String toString() {
		return "PhotoFeed{" +
				"isPromoted=" + promoted +
				", images=" + images +
				", likeCount=" + likes +
				", commentCount=" + comments +
				", created=" + created +
				'}';
	}

	@Override
	public ArrayList<ContentProviderOperation> buildOperations(Object... data) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		if (isDisabled()) {
			operations.add(ContentProviderOperation
					.newDelete(PhotoFeedTable.getUriForId(getId()))
					.build());
		} else {
			ContentValues values = toContentValues();
			operations.add(ContentProviderOperation
					.newInsert(PhotoFeedTable.getUriForId(getId()))
					.withValues(values)
					.build());
		}
		return operations;
	}

	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("activity_id", getId());
		// created and images must be non-null, or these calls throw NullPointerException.
		values.put("created", created.getTime());
		// A missing count object stores 0, so the counts are never null.
		values.put("numberOfComments", comments != null ? comments.getNumberOfComments() : 0);
		values.put("numberOfLikes", likes != null ? likes.getNumberOfLikes() : 0);
		// An empty image list stores null. Otherwise only the first image's URL is kept.
		values.put("image", images.isEmpty() ? null : images.get(0).getUrl());
		return values;
	}

	public static class LikeCount {

		@SerializedName("NumberOfLikes")
		private int numberOfLikes;

		public int getNumberOfLikes() {
			return numberOfLikes;
		}

		public void setNumberOfLikes(int numberOfLikes) {
			this.numberOfLikes = numberOfLikes;
		}

		@Override
		public String toString() {
			return "LikeCount{" +
					"numberOfLikes=" + numberOfLikes +
					'}';
		}
	}

	public static class CommentCount {

		@SerializedName("NumberOfComments")
		private int numberOfComments;

		public int getNumberOfComments() {
			return numberOfComments;
		}

		public void setNumberOfComments(int numberOfComments) {
			this.numberOfComments = numberOfComments;
		}

		@Override
		public String toString() {
			return "CommentCount{" +
					"numberOfComments=" + numberOfComments +
					'}';
		}
	}
}
