/*
 * Holds an access and refresh token pair that Gson fills from access_token and refresh_token, and
 * turns the access token into a Bearer Authorization header.
 */
package me.welretor.api.auth;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper object to hold identity credentials.
 */
public class Credentials {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * Either token may be null; SharedPrefCredentialStore.isValid decides which combinations are
     * usable.
     */
    public Credentials(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Map<String, String> getAuthHeaders() {
        // Builds a new map on each call, holding only the Authorization entry; for example, access
        // token "abc" gives "Bearer abc".
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", getAuthorizationValue());
        return headers;
    }

    public String getAuthorizationValue() {
        return "Bearer " + getAccessToken();
    }

    @Override
    public String toString() {
        return "Credentials{" +
                "accessToken='" + accessToken + "'" +
                ", refreshToken='" + refreshToken + "'" +
                "}";
    }

}
