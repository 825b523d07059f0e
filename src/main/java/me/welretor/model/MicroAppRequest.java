/*
 * Describes a request for a feature: an identifier, a FeatureType, and query parameters copied
 * from an Android Uri. Equality and hashing use only the identifier and the feature type. Two
 * requests that differ only in query parameters are therefore equal.
 */
package me.welretor.model;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

import me.welretor.api.FeatureType;

public class MicroAppRequest implements Serializable {

    @SerializedName("Id")
    private String id;

    @SerializedName("MicroApps")
    private FeatureType microApps;

    @SerializedName("QueryParameters")
    private HashMap<String, String> queryParameters;

    /**
     * The defaults mean the fields are non-null until a setter or Gson changes them: a placeholder
     * identifier, the ERROR feature type and an empty map.
     */
    public MicroAppRequest() {
        id = "NONE";
        microApps = FeatureType.ERROR;
        queryParameters = new HashMap<>();
    }

    /**
     * Returns the identifier, not the query parameters.
     */
    public String getArgs() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Adds each query key with its first value and overwrites any existing entry for that key. For
     * example, ?a=1&a=2&b=3 gives a=1 and b=3.
     */
    public void parseQueryParameters(Uri uri) {
        Set<String> queryKeys = uri.getQueryParameterNames();
        for (String key : queryKeys) {
            queryParameters.put(key, uri.getQueryParameter(key));
        }
    }

    public HashMap<String, String> getQueryParameters() {
        return queryParameters;
    }

    public FeatureType getFeatureType() {
        return microApps;
    }

    public void setMicroApps(FeatureType microApps) {
        this.microApps = microApps;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (microApps != null ? microApps.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MicroAppRequest that = (MicroAppRequest) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (microApps != that.microApps) return false;

        return true;
    }
}
