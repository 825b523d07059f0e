/*
 * Reports whether the feature is enabled by asking KeyStoreManager whether it is supported.
 */
package me.welretor.ui;

import me.welretor.security.KeyStoreManager;

public class FeatureAccess {
    public static boolean isEnabled() {
        return KeyStoreManager.isSupported();
    }
}
