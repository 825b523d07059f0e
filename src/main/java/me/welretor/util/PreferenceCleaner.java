package me.welretor.util;

import android.content.Context;

import org.apache.a.d.a.g_2;

import me.welretor.util.prefs.DdSharedPreferences;

public class PreferenceCleaner {


	public static void clearSharedPreferences(Context context, String name) {
		// Empty names are only logged and never reach the preferences store.
		if (g_2.a((CharSequence) name)) {
			Logger.b("deleteSharedPreference: Preference name is empty");
		}else {
			DdSharedPreferences.getPrefs(context, name).edit().clear().apply();
		}
	}

}
