/*
 * Keeps one process-wide key as a char array, plus a forced flag, behind synchronized static
 * methods that all lock the class.
 */
package me.welretor.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class CryptKeyStore {


    private static char[] key;
    private static boolean forced;

    public synchronized static char[] getKey() {
        return key;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getKey.
     */
    public static synchronized void setKey(char[] key) {
        CryptKeyStore.key = key;
    }

    /**
     * True when forced is set, when isSupported is false, or when a non-empty key is held; an
     * empty array counts as no key.
     */
    public static synchronized boolean hasKey() {
        if (forced) {
            return true;
        }
        if (!isSupported()) {
            return true;
        }
        return key != null && key.length > 0;
    }

    public static synchronized void clearKey() {
        key = null;
    }

    public static synchronized void setForced(boolean forced) {
        CryptKeyStore.forced = forced;
    }

    /**
     * Opens a preferences file in mode 0, which is Context.MODE_PRIVATE.
     */
    public static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("kldfsiohgerngioru", 0);
    }

    public static boolean isSupported() {
        return true;
    }
}
