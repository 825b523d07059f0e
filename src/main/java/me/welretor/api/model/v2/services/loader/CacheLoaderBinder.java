/*
 * Static setters that assign the package-private service and requestQueue fields of a CacheLoader
 * from outside the class, one field per method.
 */
package me.welretor.api.model.v2.services.loader;

import me.welretor.api.model.v2.services.ChatService;
import me.welretor.cache.task.CacheExecutor;

public final class CacheLoaderBinder {
    public static void setService(CacheLoader object, ChatService service) {
        object.service = service;
    }
    public static void setRequestQueue(CacheLoader object, CacheExecutor requestQueue) {
        object.requestQueue = requestQueue;
    }

}
