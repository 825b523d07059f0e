/*
 * Write-only request body that Gson turns into JSON with the keys "EmailAddress" and "Password".
 * It offers setters but no getters, so its values can only be read from the serialized output.
 */
package me.welretor.api.model.v2.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * POJO to hold a user's credentials.
 */
public class Credentials implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("EmailAddress")
    private String emailAddress;

    @SerializedName("Password")
    private String password;

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
