/*
 * Converts a JSON object into a Bundle key by key, recursing through nested objects and through
 * arrays made only of objects. Scalars keep the narrowest Bundle type that fits them.
 */
package me.welretor.util;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Turns JSON into a Bundle, e.g. the app properties handed to a React view.
 */
public final class ContentCacheSyncer {

    /**
     * Objects become nested Bundles; arrays of objects become Bundle lists, other arrays string
     * lists; JSON null becomes a null string.
     */
    public static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns the raw stored value without type coercion, which the instanceof chain
            // below relies on.
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                putArray(bundle, key, (JSONArray) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value == null || value == JSONObject.NULL) {
                bundle.putString(key, null);
            } else {
                // Strings, and any other value, are stored as their toString text.
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    private static void putArray(Bundle bundle, String key, JSONArray array) {
        // An empty array starts as not all objects, so it is stored as an empty string list.
        boolean allObjects = array.length() > 0;
        for (int i = 0; i < array.length(); i++) {
            if (!(array.opt(i) instanceof JSONObject)) {
                allObjects = false;
                break;
            }
        }
        if (allObjects) {
            ArrayList<Bundle> bundles = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                bundles.add(toBundle(array.optJSONObject(i)));
            }
            bundle.putParcelableArrayList(key, bundles);
        } else {
            ArrayList<String> strings = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Object element = array.opt(i);
                strings.add(element == null || element == JSONObject.NULL ? null : element.toString());
            }
            bundle.putStringArrayList(key, strings);
        }
    }
}
