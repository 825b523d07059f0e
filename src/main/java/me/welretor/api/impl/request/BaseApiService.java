/*
 * Shared base for API services: it holds the ApiConfig injected through setConfig and offers
 * helpers that join a base URL with a path, fill format placeholders and append query parameters.
 * The build helpers prefix a base URL from the config; the with* helpers then append "&name=value"
 * pairs, so they expect a URL that already has a query, as buildHtmlUrl always gives. It also
 * supplies Gson setups that map upper camel case JSON keys, and ready-made parsers for image lists
 * and booleans. setConfig must run before any builder that reads config.
 */
package me.welretor.api.impl.request;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.services.StatusCodeError;
import me.welretor.image.ImageUtils;
import me.welretor.model.Image;
import me.welretor.util.DateFormatter;
import me.welretor.util.Logger;

public class BaseApiService implements ApiConfigurable {

    public ApiConfig config;

    @Override
    public void setConfig(ApiConfig config) {
        this.config = config;
    }

    /**
     * Skips the parameter when activityId is null, leaving the URL as it was.
     */
    protected String withActivityId(String url, String activityId) {
        if (activityId != null) {
            url += "&activityid=" + activityId;
        }
        return url;
    }

    protected String withPackageType(String url, String packageType) {
        url += "&packageType=" + packageType;
        return url;
    }

    protected String withType(String url, String type) {
        url += "&type=" + type;
        return url;
    }

    /**
     * The type string doubles as the preference key for the last saved time; -1 means none was
     * saved, so no filter is added.
     */
    protected String withModifiedSince(String url, String type) {
        long savedTime = AppPreferences.getSavedTime(WelreTorApplication.getInstance(), type);
        if (savedTime != -1) {
            url += "&modifiedSince=" + DateFormatter.format(new Date(savedTime));
        }
        return url;
    }

    /**
     * Locale.US keeps the numbers in ASCII digits; for count 20 and page 2 it appends
     * "&count=20&page=2".
     */
    protected String withPaging(String url, int count, int page) {
        url = String.format(Locale.US, "%s&count=%d&page=%d", url, count, page);
        return url;
    }

    /**
     * Keywords are URL encoded; returns null instead of a URL if UTF-8 encoding fails.
     */
    protected String withKeywords(String url, String keywords) {
        try {
            url += "&q=" + URLEncoder.encode(keywords, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("Could not encode keywords!", e.getMessage(), e);
            return null;
        }
        return url;
    }

    /**
     * The allowhtml flag is added before formatting, so a "%s" in the path is filled afterwards:
     * "items/%s/leads" with "5" gives base + "/items/5/leads?allowhtml=true", followed by the
     * binary version parameter. Arguments beyond the placeholders are ignored by String.format.
     */
    protected String buildHtmlUrl(String url, Object... params) {
        String fullUrl = config.getSecureBaseUrl() + "/" + url;
        if (url.contains("?")) {
            fullUrl += "&allowhtml=true";
        } else {
            fullUrl += "?allowhtml=true";
        }
        if (params != null) {
            fullUrl = String.format(fullUrl, params);
        }
        return withBinaryVersion(fullUrl);
    }

    protected String buildApiUrl(String url) {
        url = config.getApiBaseUrl() + "/" + url;
        return url;
    }

    private String withBinaryVersion(String url){
        url += "&binaryVersion="+ImageUtils.getAppVersionName(WelreTorApplication.getInstance());
        return url;
    }

    protected GsonBuilder createGsonBuilder() {
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
    }

    protected Gson createGson() {
        return createGsonBuilder().create();
    }

    /**
     * Placeholders in the path are filled from params; a null array skips formatting.
     */
    protected String buildServiceUrl(String url, Object... params) {
        url = config.getServiceBaseUrl() + "/" + url;
        if (params != null) {
            url = String.format(url, params);
        }
        return url;
    }

    protected String buildLegacyUrl(String url, Object... params) {
        url = config.getLegacyBaseUrl() + "/" + url;
        if (params != null) {
            url = String.format(url, params);
        }
        return url;
    }

    protected Gson createDateGson() {
        return createDateGsonBuilder().create();
    }

    protected GsonBuilder createDateGsonBuilder() {
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).setDateFormat("yyyy-MM-dd'T'HH:mm.SZ'Z'");
    }

    protected BaseJsonParser<Image> createListParser() {
        return new BaseJsonParser<Image>() {
            @Override
            public ApiResponse<Image> parseStream(InputStream responseStream) throws StatusCodeError {
                Type responseType = new TypeToken<ApiResponse<List<Image>>>() {
                }.getType();
                return super.parseDefault(responseStream, responseType);
            }
        };


    }

    protected BaseJsonParser<Boolean> createBooleanParser() {
        return new BaseJsonParser<Boolean>() {
            @Override
            public ApiResponse<Boolean> parseStream(InputStream responseStream) throws StatusCodeError {
                Type responseType = new TypeToken<ApiResponse<Boolean>>() {
                }.getType();
                return parseWithGson(responseStream, responseType);
            }
        };
    }

    /**
     * Prefixes the user name, not a base URL, so the result is a relative path.
     */
    protected String buildMediaUrl(String url, Object... params) {
        url = config.getUserName() + "/" + url;
        if (params != null) {
            url = String.format(url, params);
        }
        return url;
    }

    /**
     * Starts the query with "?", so it has to be the first parameter added.
     */
    protected String withApiWrapperFlag(String url) {
        url += "?apiwrapper=true";
        return url;
    }



}
