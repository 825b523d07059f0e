/*
 * Keeps credentials in the "credentials" preferences file with a static cache in front, so every
 * instance shares one cached object guarded by one lock. setCredentials validates the input,
 * updates the cache and writes the preferences. getCredentials serves the cache, or loads stored
 * values and caches them if valid. clearCredentials and clearCache are separate operations;
 * setCredentials calls both on invalid input.
 */
package me.welretor.api.auth;

import android.content.Context;
import android.content.SharedPreferences;

import me.welretor.util.Logger;
import me.welretor.util.prefs.DdSharedPreferences;

/**
 * A basic implementation that uses Shared preferences
 * for persisting the current credentials, with an in-memory cache
 * of the last valid credentials.
 */
public class SharedPrefCredentialStore implements CredentialStore {

    private static final Object LOCK = new Object();
    /**
     * Being volatile lets getCredentials read it without the lock; all writes happen under LOCK.
     */
    private static volatile Credentials cachedCredentials = null;
    private Context context;

    public SharedPrefCredentialStore(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void setCredentials(Credentials credentials) {
        if (!isValid(credentials)) {
            Logger.error("SharedPrefIdentityCredentialStore", "Trying to store invalid identity credentials; Invalidating and deleting current value");
            clearCache();
            clearCredentials();
            return;
        }

        synchronized (LOCK) {
            if (cachedCredentials == null) {
                cachedCredentials = new Credentials(
                        credentials.getAccessToken(),
                        credentials.getRefreshToken());
            } else {
                // The cached object is updated in place, so references already returned by
                // getCredentials see the change. A null refresh token keeps the old one: cached
                // (a1, r1) set with (a2, null) becomes (a2, r1).
                cachedCredentials.setAccessToken(credentials.getAccessToken());
                if (credentials.getRefreshToken() != null) {
                    cachedCredentials.setRefreshToken(credentials.getRefreshToken());
                }
            }
            // Runs inside the lock, so two concurrent calls update the cache and the preferences
            // in the same order.
            persist(credentials);
        }
    }

    private void persist(Credentials credentials) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, "credentials");
        SharedPreferences.Editor editor = prefs.edit();
        // Only non-null tokens are written, so a missing refresh token leaves the stored one in
        // place, matching the cache.
        if (credentials.getAccessToken() != null) {
            editor.putString("access_token",
                    credentials.getAccessToken());
        }

        if (credentials.getRefreshToken() != null) {
            editor.putString("refresh_token",
                    credentials.getRefreshToken());
        }

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    @Override
    public Credentials getCredentials() {
        Credentials curCreds = cachedCredentials;
        if (curCreds != null) {
            return curCreds;
        }

        synchronized (LOCK) {
            if (cachedCredentials == null) {
                Credentials loaded = loadFromPrefs();
                // Invalid credentials are returned but not cached
                if (!isValid(loaded)) {
                    return loaded;
                }
                cachedCredentials = loaded;
            }
            return cachedCredentials;
        }
    }

    private Credentials loadFromPrefs() {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, "credentials");
        // Missing keys read as "", which isValid rejects, so an empty store gives a ("", "") pair
        // that is reloaded on every call.
        String accessToken = prefs.getString("access_token", "");
        String refreshToken = prefs.getString("refresh_token", "");

        return new Credentials(accessToken, refreshToken);
    }

    @Override
    public boolean clearCredentials() {
        synchronized (LOCK) {
            // Removes every key in the file but leaves cachedCredentials set; clearCache has to be
            // called as well. Always reports true.
            SharedPreferences.Editor editor = DdSharedPreferences.getPrefs(context, "credentials").edit();
            editor.clear();
            editor.apply();
        }
        return true;
    }

    public static void clearCache() {
        synchronized (LOCK) {
            cachedCredentials = null;
        }
    }

    @Override
    public void saveCredentials(Credentials credentials) {
        setCredentials(credentials);
    }

    public boolean isValid(Credentials credentials) {
        if (credentials == null) {
            return false;
        }

        String refreshToken = credentials.getRefreshToken();
        // The access token must be non-blank; the refresh token may be absent but not blank. ("a",
        // null) passes, while ("a", "") and (" ", "r") fail.
        return org.apache.commons.lang3.StringUtils.isNotBlank(credentials.getAccessToken()) &&
                (refreshToken == null || org.apache.commons.lang3.StringUtils.isNotBlank(refreshToken));
    }

}
