/*
 * Holds a contact read from JSON and turns it into ContentValues for a database row.
 */
package me.welretor.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class UserContact extends BaseModel {

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    @SerializedName("UserId")
    private String userId;

    @SerializedName("ImageUrl")
    private String imageUrl;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUserId() {
        return userId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Copies the four fields unchanged, nulls included, and always sets is_complete to false. The
     * inherited identifier is not written.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("first_name", getFirstName());
        values.put("last_name", getLastName());
        values.put("user_id", getUserId());
        values.put("image_url", getImageUrl());
        values.put("is_complete", false);
        return values;
    }

}
