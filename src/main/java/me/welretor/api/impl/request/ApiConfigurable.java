/*
 * Receives the ApiConfig; BaseApiService keeps it for building URLs.
 */
package me.welretor.api.impl.request;

public interface ApiConfigurable {
    void setConfig(ApiConfig config);
}
