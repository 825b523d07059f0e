package me.welretor.image;

import com.google.gson.Gson;

/**
 * Hands out one shared Gson for reading the JSON columns the models write with
 * GsonFactory.createGsonWithDateFormat (e.g. the poll options and responses).
 */
public class GsonProvider {

    private static Gson gson;

    private GsonProvider() {
    }

    /**
     * Synchronized, so threads racing on first use cannot each build their own instance.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = GsonFactory.createGsonWithDateFormat();
        }
        return gson;
    }
}
