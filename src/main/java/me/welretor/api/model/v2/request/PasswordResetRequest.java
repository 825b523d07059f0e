/*
 * Request body that sends one email address under the JSON key "EmailAddress". It has a setter and
 * no getter.
 */
package me.welretor.api.model.v2.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PasswordResetRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("EmailAddress")
    private String emailAddress;

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
