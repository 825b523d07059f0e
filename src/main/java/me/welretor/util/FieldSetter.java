package me.welretor.util;

import me.welretor.util.auth.AuthProvider;

/**
 * Fills the auth provider of a SettingsHolder from outside its class.
 */
public final class FieldSetter {

    /**
     * Replaces whatever provider the holder had.
     */
    public static void setKey(SettingsHolder holder, AuthProvider authProvider) {
        holder.setProxyHelper(authProvider);
    }
}
