package me.welretor.reactsdk;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Services the host app gives to a plugin (see DDReactBindingsModule): the current user and event,
 * tracking, record queries, deep links, the access token and a data sync.
 */
public interface ReactPluginHost {
    JSONObject getConfig() throws JSONException;

    JSONObject getState() throws JSONException;

    void reload();

    void setDevMode(boolean devMode);

    void emitEvent(String eventName, ReadableMap data);

    void emitChange(String eventName, ReadableMap data);

    void emitUpdate(String eventName, ReadableMap data);

    void emitDeviceEvent(String eventName, ReadableMap data);

    void emitNotification(String eventName, ReadableMap data);

    /**
     * limit and offset page through records; fields and where arguments are passed through as they
     * are.
     */
    JSONArray queryRecords(String tableName, String fields[], String whereClause, String whereArgs[], String orderBy, int limit, int offset) throws Exception;

    String getBundleContent() throws Exception;

    boolean isCached(String key) throws Exception;

    void deleteFile(String key) throws Exception;

    void registerLoadCallback(ReactUtils.LoadCallback callback);

    String getPlatformKey();

    String getBaseBundleKey();

    String getBaseBundleVersion();

    String getVersion();

    String getPluginName();
}
