/*
 * Carries a user's id, last-updated date, user name, email address, password token and title, as
 * Gson reads them from JSON. Every field except the user name has a setter, so callers can fill or
 * change those values; the user name comes only from deserialization. A fixed serialVersionUID
 * keeps Java-serialized copies readable.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class UserProfile2 implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Id")
    private String id;

    /**
     * Gson parses the Updated value into a Date using the date format the Gson instance is
     * configured with.
     */
    @SerializedName("Updated")
    private Date updated;

    @SerializedName("UserName")
    private String userName;

    @SerializedName("EmailAddress")
    private String emailAddress;

    @SerializedName("PasswordToken")
    private String passwordToken;

    @SerializedName("Title")
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPasswordToken() {
        return passwordToken;
    }

    public void setPasswordToken(String passwordToken) {
        this.passwordToken = passwordToken;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
