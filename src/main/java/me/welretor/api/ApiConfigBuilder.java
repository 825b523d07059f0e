/*
 * Reads API endpoints, bundle credentials and identity settings from a Properties object once, at
 * construction, into final fields, and turns them into request objects. createRequestConfig copies
 * the fields into a request ApiConfig. createClient pairs that config with a SignedUrlBuilder
 * holding the bundle id and secret, and returns both wrapped in a JsonApiService. A key absent
 * from the properties leaves its field null, and that null is passed on unchanged.
 */
package me.welretor.api;

import java.util.Properties;

import me.welretor.api.impl.ServiceContainer;
import me.welretor.api.impl.json.JsonApiService;

public class ApiConfigBuilder {

    private final String apiUrl;
    private final String apiVersion;
    private final String namespace;

    private final String bundleId;
    private final String bundleSecret;

    private final String identityIdentifier;
    private final String identitySecret;
    private final String identityHost;

    private final String chatUrl;
    private final String chatWssUrl;

    private final String exhibitorApiUrl;
    private final String recommendationUrl;

    /**
     * Each field comes from one property key, and getProperty returns null for a missing key. For
     * example, properties without api.bundle_id leave bundleId null.
     */
    public ApiConfigBuilder(Properties properties) {

        apiUrl =   properties.getProperty("api.url_v2");
        apiVersion =  properties.getProperty("api.api_version");
        namespace =  properties.getProperty("api.namespace");

        bundleId = properties.getProperty("api.bundle_id", null);
        bundleSecret = properties.getProperty("api.bundle_secret", null);

        identityIdentifier = properties.getProperty("api.identity_identifier");
        identitySecret = properties.getProperty("api.identity_secret");
        identityHost = properties.getProperty("api.identity_host");

        chatUrl =  properties.getProperty("api.chat_url");
        chatWssUrl =  properties.getProperty("api.chat_wss_url");

        exhibitorApiUrl = properties.getProperty("api.exhibitor_api_url");

        recommendationUrl = properties.getProperty("api.recommendation_url");
    }

    /**
     * Forwards the fields the constructor loaded, so the result follows the properties given at
     * construction.
     */
    public ServiceContainer createClient() {
        return createClient(namespace, apiVersion, apiUrl, chatWssUrl, chatUrl, exhibitorApiUrl, recommendationUrl);
    }

    /**
     * Builds a fresh signer and request config on every call and caches nothing, so two calls give
     * two independent service containers.
     */
    public ServiceContainer createClient(String eventId, String version, String apiUrl, String wsUrl,
                                         String chatUrl, String exhibitorApiUrl, String legacyUrl) {
        SignedUrlBuilder urlBuilder = new SignedUrlBuilder();
        urlBuilder.setBundleCredentials(bundleId, bundleSecret);

        me.welretor.api.impl.request.ApiConfig config = createRequestConfig();

        ServiceContainer caster = new JsonApiService(urlBuilder, config);
        return caster;
    }

    /**
     * Each setter receives exactly one field, and this method is the only place that pairing is
     * defined. A changed property key or setter must be matched here. bundleId and bundleSecret
     * also reach the signer through createClient.
     */
    public me.welretor.api.impl.request.ApiConfig createRequestConfig() {
        me.welretor.api.impl.request.ApiConfig apiConfig = new me.welretor.api.impl.request.ApiConfig();
        apiConfig.setSessionToken(apiVersion);
        apiConfig.setSecureBaseUrl(apiUrl);
        apiConfig.setAppId(namespace);
        apiConfig.setServiceBaseUrl(chatUrl);
        apiConfig.setMediaBaseUrl(chatWssUrl);
        apiConfig.setClientId(identityIdentifier);
        apiConfig.setClientSecret(identitySecret);
        apiConfig.setUserName(identityHost);

        apiConfig.setTenantId(bundleSecret);
        apiConfig.setDeviceId(bundleId);

        apiConfig.setApiBaseUrl(exhibitorApiUrl);
        apiConfig.setLegacyBaseUrl(recommendationUrl);
        return apiConfig;
    }

}
