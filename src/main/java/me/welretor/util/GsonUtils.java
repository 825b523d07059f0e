package me.welretor.util;

import com.google.gson.Gson;

import java.util.List;

/**
 * Gson helpers.
 */
public final class GsonUtils {

    /**
     * The list as a JSON array, written with the given Gson's settings.
     */
    public static String toJson(List<?> list, Gson gson) {
        // A null list gives the text "null".
        return gson.toJson(list);
    }
}
