/*
 * Models a feed entry, such as a user or an item, built either by Gson from JSON or from a
 * database row through the Cursor constructor. The cursor path reads fixed column positions, so
 * the query that feeds it must project these columns in exactly that order. isUser and isItem
 * classify the entry from its data type string, and equality and hashing cover all eight fields.
 */
package me.welretor.model.activityfeed;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

public class FeedEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Description")
    private String description;
    @SerializedName("Id")
    private String id;
    @SerializedName("ImageUrl")
    private String imageUrl;
    @SerializedName("Name")
    private String name;
    @SerializedName("DataType")
    private String dataType;
    @SerializedName("Fact")
    private String fact;
    @SerializedName("FactType")
    private String factType;
    @SerializedName("ItemType")
    private String itemType;

    public FeedEntry() {

    }

    /**
     * The cursor must already be moved to the row to read. It is neither advanced nor closed here.
     */
    public FeedEntry(Cursor c) {
        // The entry's fields occupy cursor columns 10 to 17
        this.description = c.getString(10);
        this.id = c.getString(11);
        this.imageUrl = c.getString(12);
        this.name = c.getString(13);
        this.dataType = c.getString(14);
        this.fact = c.getString(15);
        this.factType = c.getString(16);
        this.itemType = c.getString(17);


    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * Returns the raw fact string, not a parsed number, and it is null when the source had no
     * fact. Any parsing or formatting is left to the caller.
     */
    public String getFollowerCount() {
        return fact;
    }

    /**
     * The same kind as getDataType, "user" or "item".
     */
    public String getType() {
        return dataType;
    }

    public String getFactType() {
        return factType;
    }

    public String getItemType() {
        return itemType;
    }

    public boolean isUser() {
        // The dataType match ignores case under the US locale, so "User" and "USER" both count as
        // a user; the blank check guards the call before toLowerCase.
        return StringUtils.isNotBlank(getDataType()) && getDataType().toLowerCase(Locale.US).equals("user");
    }

    /**
     * Same rule as isUser: a null, empty or whitespace-only data type gives false rather than
     * failing in toLowerCase.
     */
    public boolean isItem() {
        return StringUtils.isNotBlank(getDataType()) && getDataType().toLowerCase(Locale.US).equals("item");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeedEntry that = (FeedEntry) o;
        // Every field is compared with null-safe equality, so two entries with the same id but
        // different text or image are not equal.
        return Objects.equals(description, that.description) && Objects.equals(id, that.id) && Objects.equals(imageUrl, that.imageUrl) && Objects.equals(name, that.name) && Objects.equals(dataType, that.dataType) && Objects.equals(fact, that.fact) && Objects.equals(factType, that.factType) && Objects.equals(itemType, that.itemType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(description, id, imageUrl, name, dataType, fact, factType, itemType);
    }
}
