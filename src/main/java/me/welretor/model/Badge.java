/*
 * Represents a badge read from JSON through Gson or from a database row, and writes itself back as
 * ContentValues keyed by column name. The transient enabled flag is never serialized or stored.
 * Identity for equals and hashCode rests on the id, name, description and both image URLs, while
 * displayOrder plays no part in either.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class Badge extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("Name")
	private String name;

	@SerializedName("Description")
	private String description;

	@SerializedName("ImageUrl")
	private String imageUrl;

	@SerializedName("DisabledImageUrl")
	private String disabledImageUrl;

    @SerializedName("DisplayOrder")
    private int displayOrder;

    public transient boolean enabled;

    public Badge() {
	}

	/**
	 * Reads by fixed column position (1 id, 2 name, 3 description, 4 disabled image URL, 5 image
	 * URL, 6 display order), so the query's column order has to match these indices.
	 */
	public Badge(Cursor cursor) {
		id = cursor.getString(1);
		name = cursor.getString(2);
		description = cursor.getString(3);
		imageUrl = cursor.getString(5);
		disabledImageUrl = cursor.getString(4);
		displayOrder = cursor.getInt(6);
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDisabledImageUrl() {
		return disabledImageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Writes id, name, description and both image URLs; displayOrder and enabled are not put into
	 * the values.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("badge_id", id);
		values.put("name", name);
		values.put("badge_description", description);
		values.put("badge_image_url", imageUrl);
		values.put("badge_disabled_image_url", disabledImageUrl);
		return values;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Badge badge = (Badge) o;

		// id and name are dereferenced directly, so both must be non-null on this badge, while the
		// other three fields may be null on either side.
		if (!id.equals(badge.id)) return false;
		if (description != null ? !description.equals(badge.description) : badge.description != null) return false;
		if (disabledImageUrl != null ? !disabledImageUrl.equals(badge.disabledImageUrl) : badge.disabledImageUrl != null)
			return false;
		if (imageUrl != null ? !imageUrl.equals(badge.imageUrl) : badge.imageUrl != null)
			return false;
		return name.equals(badge.name);

	}

	@Override
	public String toString() {
		return "Badge [name=" + name + ", description=" + description + ", disabledImageUrl=" + disabledImageUrl + ", imageUrl=" + imageUrl + ", displayOrder=" + displayOrder + "]";
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal badges hash alike.
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + name.hashCode();
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (disabledImageUrl != null ? disabledImageUrl.hashCode() : 0);
		result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
		return result;
	}
}
