/*
 * Holds the endpoint base URLs, client credentials, user name and session token that services read
 * when building requests, and turns the client id and secret into HTTP Basic auth headers. Values
 * are filled through setters. BaseApiService reads the secure, API, service and legacy base URLs
 * and the user name from it when composing URLs, so the relevant setters must run before those
 * services build anything.
 */
package me.welretor.api.impl.request;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

public class ApiConfig {

    private String deviceId;

    private String tenantId;

    private String appId;
    
    private String clientId;

    private String clientSecret;

    private String userName;

    private String mediaBaseUrl;

    private String secureBaseUrl;

    private String apiBaseUrl;

    private String serviceBaseUrl;

    private String legacyBaseUrl;

    /**
     * Not used by createAuthHeaders; only the client id and secret go into the auth header.
     */
    private String sessionToken;

    public String getLegacyBaseUrl() {
        return legacyBaseUrl;
    }

    public void setLegacyBaseUrl(String legacyBaseUrl) {
        this.legacyBaseUrl = legacyBaseUrl;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getUserName() {
        return userName;
    }

    public String getSecureBaseUrl() {
        return secureBaseUrl;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMediaBaseUrl() {
        return mediaBaseUrl;
    }

    public void setSecureBaseUrl(String secureBaseUrl) {
        this.secureBaseUrl = secureBaseUrl;
    }

    public void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setServiceBaseUrl(String serviceBaseUrl) {
        this.serviceBaseUrl = serviceBaseUrl;
    }

    public void setMediaBaseUrl(String mediaBaseUrl) {
        this.mediaBaseUrl = mediaBaseUrl;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getServiceBaseUrl() {
        return serviceBaseUrl;
    }

    /**
     * Builds a fresh map on each call, so callers can add their own headers without touching later
     * results. The pair is joined as "id:secret", turned into bytes with the platform default
     * charset and Base64 encoded; for id "a" and secret "b" the header becomes "Basic YTpi".
     */
    public Map<String, String> createAuthHeaders() {
        Map<String, String> header = new HashMap<>();
        String clientIdSecret = getClientId() + ":" + getClientSecret();
        // NO_WRAP keeps the value on one line so it fits in one header.
        String authBasicHeader = Base64.encodeToString(clientIdSecret.getBytes(), Base64.NO_WRAP);
        header.put("Authorization", "Basic " + authBasicHeader);
        header.put("Accept", "application/json");

        return header;
    }



}
