/*
 * Static helpers for the plugin fragment. They map a bundle URL to a local file, a dev-server flag
 * and a module name, fill platform and version placeholders in a bundle URL, and parse a color
 * with a resource fallback. They also turn org.json trees into React Native writable maps and
 * arrays, recursing into nested objects and arrays.
 */
package me.welretor.reactsdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.UrlQuerySanitizer;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactUtils {
    public static File getBundleFile(String url, Context context) {
        url = url.replace('/', '_').replace(':', '_');
        File file = new File(context.getFilesDir(), url);
        Log.i("ReactUtils", "file url " + file.getPath());
        return file;
    }

    public static boolean isDevServerUrl(String url) {
        return url.startsWith("http://10.0.");
    }

    public static String getModuleName(String url) {
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        // Unregistered parameters must be allowed, or the sanitizer would drop "module" and
        // getValue would return null; a URL without a module parameter also yields null.
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseUrl(url);
        Log.i("ReactUtils", "returning module name as  " + sanitizer.getValue("module"));
        return sanitizer.getValue("module");
    }

    public static int parseColorOrDefault(String colorString, int defaultColor, Context context) {
        int color;
        try {
            // A blank string gives a transparent color, not the default. A string Color.parseColor
            // rejects, such as "blue1", falls back to the defaultColor resource instead.
            color = !org.apache.commons.lang3.StringUtils.isBlank(colorString) ? Color.parseColor(colorString) : Color.TRANSPARENT;
        } catch (Exception e) {
            color = ContextCompat.getColor(context, defaultColor);
        }
        return color;
    }

    public static String buildBundleUrl(Resources res, final String url) {
        String result = url;
        if (org.apache.commons.lang3.StringUtils.isNotBlank(url)){
           // Blank URLs are returned unchanged. Otherwise the platform-key placeholder is replaced
           // with "android", then the base-bundle-key placeholder with the base bundle version,
           // both taken from string resources.
           result = org.apache.commons.lang3.StringUtils.replace(org.apache.commons.lang3.StringUtils.replace(url, res.getString(R.string.react_plugin_platform_key), "android"), res.getString(R.string.react_plugin_base_bundle_key), res.getString(R.string.react_plugin_base_bundle_version));
        }
        return result;
    }

    public static WritableMap toWritableMap(final JSONObject json) {
        WritableMap result = new WritableNativeMap();
        // Null input and an object with no keys both yield null, so an empty nested object is
        // stored under its key as null.
        if (json == null) {
            return null;
        }
        Iterator<String> keys = json.keys();
        if (!keys.hasNext()) {
            return null;
        }

        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // Only Boolean, Integer, Double, String, JSONObject and JSONArray values are
                // copied; a value of any other type, such as Long, is left out of the map.
                Object value = json.get(key);
                if (value == null) {
                    result.putNull(key);
                } else if (value instanceof Boolean) {
                    result.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    result.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                    result.putDouble(key, (Double) value);
                } else if (value instanceof String) {
                    result.putString(key, (String) value);
                } else if (value instanceof JSONObject) {
                    result.putMap(key, toWritableMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    result.putArray(key, toWritableArray((JSONArray) value));
                }
            } catch (JSONException e) {
                // can't happen; the key comes from keys()
            }
        }
        return result;
    }

    public static WritableArray toWritableArray(final JSONArray array) {
        WritableArray result = new WritableNativeArray();
        if (array == null) {
            return null;
        }
        // Null and empty arrays both yield null; an empty nested array is therefore pushed as
        // null.
        if (array.length() <= 0) {
            return null;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                // Element types are handled as in toWritableMap; an element of any other type is
                // skipped, so later elements shift down one index.
                Object value = array.get(i);
                if (value == null) {
                    result.pushNull();
                } else if (value instanceof Boolean) {
                    result.pushBoolean((Boolean) value);
                } else if (value instanceof Integer) {
                    result.pushInt((Integer) value);
                } else if (value instanceof Double) {
                    result.pushDouble((Double) value);
                } else if (value instanceof String) {
                    result.pushString((String) value);
                } else if (value instanceof JSONObject) {
                    result.pushMap(toWritableMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    result.pushArray(toWritableArray((JSONArray) value));
                }
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    public interface LoadCallback {
        void onLoaded();

        void onFailed();
    }

}
