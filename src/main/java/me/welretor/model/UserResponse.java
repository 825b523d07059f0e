/*
 * Wraps the User object of a response; getUser returns null when the JSON has no User field.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

public class UserResponse extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("User")
    private UserProfile user;

    public UserProfile getUser() {
        return user;
    }
}
