/*
 * Supplies an ApiConfig built from a properties file in the app's assets, and the CacheStore
 * returned by CacheManager.getStore(). The asset name and Context fixed at construction are used
 * only by the config method.
 */
package me.welretor.di;

import android.content.Context;

import java.io.IOException;
import java.util.Properties;

import me.welretor.api.ApiConfigBuilder;
import me.welretor.api.impl.request.ApiConfig;
import me.welretor.cache.CacheManager;
import me.welretor.cache.CacheStore;
import me.welretor.util.Logger;

public class AppModule {

    private String assetName;
    private Context context;

    public AppModule(String assetName, Context context) {
        this.assetName = assetName;
        this.context = context;
    }

    // Reads the API settings from the properties asset; returns null if it cannot be read
    ApiConfig provideApiConfig() {
        Properties properties = new Properties();
        try {
            // A missing or unreadable asset throws IOException here. The catch turns it into a
            // null, which ProvideApiClientFactory then rejects with a NullPointerException.
            properties.load(context.getResources().getAssets().open(assetName));
            return new ApiConfigBuilder(properties).createRequestConfig();
        } catch (IOException e) {
            Logger.error("AppModule", e.getLocalizedMessage(), e);
            return null;
        }
    }

    CacheStore provideCacheManager() {
        return CacheManager.getStore();
    }
}
