/*
 * Clears every entry of a named preferences file through DdSharedPreferences, asynchronously with
 * apply. A null or empty name is only logged.
 */
package me.welretor.util;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;

import me.welretor.util.prefs.DdSharedPreferences;

public class PreferenceCleaner {


	public static void clearSharedPreferences(Context context, String name) {
		if (StringUtils.isEmpty(name)) {
			Logger.error("deleteSharedPreference: Preference name is empty");
		}else {
			DdSharedPreferences.getPrefs(context, name).edit().clear().apply();
		}
	}

}
