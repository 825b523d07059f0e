/*
 * Keeps the app's persisted settings and session data in several SharedPreferences files, reached
 * only through static methods. Per-event values live in a file named by the current session id
 * from SessionHolder (see getEventId), while cross-event values such as stored event config, login
 * names, tokens, the global account and session-timeout settings go to "STATE"; "GLOBAL", "ANON",
 * the default prefs and a "<sessionId>_API" file hold the rest. Most methods are static
 * synchronized on the class, so their reads and writes do not interleave within the process, and
 * most writes use apply(). The current user is kept in a lazily loaded cache that every user write
 * invalidates. The event config is stored as JSON, and saving it calls SessionHolder.release();
 * because the session id names the per-event file, a session change changes which file all
 * per-event methods read.
 */
package me.welretor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.welretor.events.NetworkStateEvent;
import me.welretor.fcm.FcmHelper;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.api.model.v2.services.UpdateScheduler.UpdateType;
import me.welretor.model.AppBundle;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.DefaultSettings;
import me.welretor.model.Level;
import me.welretor.model.MetadataTag;
import me.welretor.model.NavTab;
import me.welretor.model.UserProfile;
import me.welretor.model.UserProfile2;
import me.welretor.ui.activityfeed.ActivityFeedFragment;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;
import me.welretor.util.PreferenceCleaner;
import me.welretor.util.prefs.DdSharedPreferences;

public class AppPreferences {
	private static final String TAG = ClassNames.getClassName(AppPreferences.class);
	/**
	 * Shared Gson used only by the map level methods; the event config goes through a separate
	 * Gson from createGsonWithDateFormat.
	 */
	private static final Gson gson = ImageUtils.createGsonExcludingUpdated();
	/**
	 * One cache for the whole process, shared by cacheUser and its aliases, getCurrentUser and
	 * setProfileSetup.
	 */
	private static UserCache userCache = new UserCache();

	/**
	 * Private so the class is used only through its static methods.
	 */
	private AppPreferences() {
	}

	/**
	 * Picks the name of the per-event preferences file. A null or empty session id becomes
	 * "EMPTY", so per-event reads and writes still work before a session exists, but all of them
	 * share that single file until an id is set.
	 */
	public static synchronized String getEventId(final Context context) {
		String eventId = SessionHolder.getInstance(context).getSession().getId();
		if (org.apache.commons.lang3.StringUtils.isEmpty(eventId)) {
			eventId = "EMPTY";

		}
		return eventId;
	}

	/**
	 * Stored in the default prefs rather than the per-event file, so the flag survives a change of
	 * event.
	 */
	public static synchronized boolean isGotoDecryption(Context appContext) {
		return DdSharedPreferences.getDefaultPrefs(appContext).getBoolean("goto_decryption", false);
	}

	public static synchronized void setGotoDecryption(Context appContext, boolean flag) {
		DdSharedPreferences.getDefaultPrefs(appContext).edit().putBoolean("goto_decryption", flag).apply();
	}

	/**
	 * Reads the flag that UserPreferences.saveUser writes for the cached user.
	 */
	public static synchronized boolean isGuestUser(Context appContext) {
		return DdSharedPreferences.getPrefs(appContext, getEventId(appContext)).getBoolean("User_IsGuest", false);
	}

	/**
	 * Both values go through one editor and one apply, so they are written together.
	 */
	public static synchronized void setAssetsDownloaded(final Context context, final boolean assetsDownloaded, final String assetsUrl) {
		Editor ed = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		ed.putBoolean("isAssetsDownloaded", assetsDownloaded);
		ed.putString("assetsUrl", assetsUrl);
		ed.apply();
	}

	public static synchronized boolean isAssetsDownloaded(final Context context) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getBoolean("isAssetsDownloaded", false);
	}

	/**
	 * Returns "" rather than null when no URL was ever saved.
	 */
	public static synchronized String getAssetsUrl(final Context context) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getString("assetsUrl", "");
	}

	public static synchronized boolean isImportedFromLinkedin(final Context context) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getBoolean("isImportedFromLinkedin", false);
	}

	public static synchronized void setImportedFromLinkedin(Context context, boolean flag) {
		Editor ed = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		ed.putBoolean("isImportedFromLinkedin", flag);
		ed.apply();
	}

	/**
	 * The setter and getter use the same literal key, and both must keep it so earlier stored
	 * values stay readable.
	 */
	public static synchronized void setSeenOfflineDownloadScreen(Context context, boolean flag) {
		Editor ed = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		ed.putBoolean("hasSeenOfflinFileseDownloadScreen", flag);
		ed.apply();
	}

	public static synchronized boolean hasSeenOfflineDownloadScreen(Context context) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getBoolean("hasSeenOfflinFileseDownloadScreen", false);
	}

	public static synchronized void setAllowOfflineDownloads(Context context, boolean flag) {
		Editor ed = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		ed.putBoolean("allowUserOfflineFileDownloads", flag);
		ed.apply();
	}

	public static synchronized boolean isAllowOfflineDownloads(Context context) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getBoolean("allowUserOfflineFileDownloads", false);
	}

	public static synchronized void setHideApp(final Context context, final boolean hide) {
		Editor ed = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		ed.putBoolean("hideAppByWelretor", hide);
		ed.apply();
	}

	public static synchronized boolean isHideApp(final Context context) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getBoolean("hideAppByWelretor", false);
	}

	public static synchronized void setConfigDownloaded(final Context context, final boolean configDownloaded) {
		Editor ed = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		ed.putBoolean("isConfigDownloaded", configDownloaded);
		ed.apply();
	}

	public static synchronized boolean isConfigDownloaded(final Context context) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getBoolean("isConfigDownloaded", false);
	}

	/**
	 * Returns "" when no id is stored or when it was saved under a different app version. For
	 * example, an id saved while the version code was 41 and read when it is 42 gives "", so a new
	 * registration has to be saved.
	 */
	public static synchronized String getPushRegistrationId(final Context context) {
		SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getEventId(context));
		String registrationId = prefs.getString("push_registration_id", "");

		if (org.apache.commons.lang3.StringUtils.isEmpty(registrationId)) {
			Logger.info(TAG, "Registration not found.");
			return "";
		}

		// A registration ID stored under another app version is not returned.
		long registeredVersion = Long.MIN_VALUE;
		try {
			registeredVersion = prefs.getLong("appVersion", Long.MIN_VALUE);
		} catch (ClassCastException e) {
			registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		}

		long currentVersion = FcmHelper.getVersionCode(context);
		if (registeredVersion != currentVersion) {
			Logger.info(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Stores the id together with the current version code as a long, which is the pair
	 * getPushRegistrationId checks.
	 */
	public static synchronized void savePushRegistrationId(final Context context, final String regId) {
		SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getEventId(context));
		long appVersion = FcmHelper.getVersionCode(context);
		Logger.info(TAG, "Saving regId on app version " + appVersion);
		Editor editor = prefs.edit();
		editor.putString("push_registration_id", regId);
		editor.putLong("appVersion", appVersion);
		editor.apply();
	}

	/**
	 * Clears only the "<sessionId>_API" file named by getApiPreferencesName, not the per-event
	 * file.
	 */
	public static synchronized void resetPreferences(Context appContext) {
		PreferenceCleaner.clearSharedPreferences(appContext, getApiPreferencesName(appContext));
	}

	/**
	 * The order matters: the API file is cleared, the name is read from STATE, and the per-event
	 * file is cleared before the name is written back. With rememberUser false, putString(null)
	 * removes the key, so getUserName returns "" afterwards.
	 */
	public static synchronized void setRememberUser(Context appContext, boolean rememberUser) {
		// Clear out the data for this event; the user name is kept only
		// if the user is to be remembered
		resetPreferences(appContext);
		String userName = getUserName(appContext);
		PreferenceCleaner.clearSharedPreferences(appContext, getEventId(appContext));
		Editor editor = DdSharedPreferences.getPrefs(appContext, "STATE").edit();
		if (rememberUser) {
			editor.putString("userName", userName);
			editor.apply();
		} else {
			editor.putString("userName", null);
			editor.apply();
		}
	}

	/**
	 * Returns null when nothing was stored.
	 */
	public static synchronized String getAutomaticLoginIdentifier(Context appContext) {
		return DdSharedPreferences.getPrefs(appContext, "STATE")
								.getString("automaticLoginIdentifier", null);
	}

	public static synchronized String getUserName(Context appContext) {
		return DdSharedPreferences.getPrefs(appContext, "STATE").getString("userName", "");
	}

	public static synchronized void setAutomaticLoginIdentifier(Context appContext, String userName) {
		Editor editor = DdSharedPreferences.getPrefs(appContext, "STATE").edit();
		editor.putString("automaticLoginIdentifier", userName);
		editor.apply();
	}

	/**
	 * A null name is ignored, so this cannot clear the stored name; setRememberUser(false) does
	 * that.
	 */
	public static synchronized void setUserName(Context appContext, String userName) {

		Editor editor = DdSharedPreferences.getPrefs(appContext, "STATE").edit();
		if (userName != null) {
			editor.putString("userName", userName);
			editor.apply();
		}
	}

	/**
	 * Written through getDefaultPrefs with "STATE", a different call from the getPrefs("STATE")
	 * used elsewhere; getAppVersion reads through the same call.
	 */
	public static synchronized void setAppVersion(Context appContext, long version) {
		DdSharedPreferences.getDefaultPrefs(appContext, "STATE").edit()
							.putLong("appVersion", version).apply();
	}

	/**
	 * Returns 0 when unset. A value stored as an int makes getLong throw ClassCastException and is
	 * read back with getInt instead.
	 */
	public static synchronized long getAppVersion(Context appContext) {
		SharedPreferences pref = DdSharedPreferences.getDefaultPrefs(appContext, "STATE");
		try {
			return pref.getLong("appVersion", 0L);
		} catch (ClassCastException e) {
			return pref.getInt("appVersion", 0);
		}
	}

	/**
	 * Token and secret setters write to STATE, so they are kept across events; the getters return
	 * null when unset.
	 */
	public static synchronized void setLinkedinAccessToken(Context appContext, String userToken) {
		Editor editor = DdSharedPreferences.getPrefs(appContext, "STATE").edit();
		editor.putString("LinkedinAccessToken", userToken);
		editor.apply();
	}

	public static synchronized String getLinkedinAccessToken(Context appContext) {
		return DdSharedPreferences.getPrefs(appContext, "STATE")
								.getString("LinkedinAccessToken", null);
	}

	public static synchronized void setTwitterAccessToken(Context appContext, String userToken) {
		Editor editor = DdSharedPreferences.getPrefs(appContext, "STATE").edit();
		editor.putString("TwitterAccessToken", userToken);
		editor.apply();
	}

	public static synchronized String getTwitterAccessToken(Context appContext) {
		return DdSharedPreferences.getPrefs(appContext, "STATE")
								.getString("TwitterAccessToken", null);
	}

	public static synchronized void setTwitterAccessSecret(Context appContext, String accessSecret) {
		Editor editor = DdSharedPreferences.getPrefs(appContext, "STATE").edit();
		editor.putString("TwitterAccessSecret", accessSecret);
		editor.apply();
	}

	public static synchronized String getTwitterAccessSecret(Context appContext) {
		return DdSharedPreferences.getPrefs(appContext, "STATE").getString("TwitterAccessSecret", null);
	}

	/**
	 * The key joins user id, raw session id and a suffix in the GLOBAL file, e.g. user "u1" and
	 * session "e9" give "u1e9ProfileViewed". A null part is concatenated as the text "null".
	 * hasViewedProfile builds the same key.
	 */
	public static synchronized void setProfileViewed(Context appContext, boolean viewed) {
		SharedPreferences profShared = DdSharedPreferences.getPrefs(appContext, "GLOBAL");
		String prefName = getUserId(appContext) + SessionHolder.getInstance(appContext).getSession().getId() + "ProfileViewed";
		Editor editor = profShared.edit();
		editor.putBoolean(prefName, viewed);
		editor.apply();
	}

	public static synchronized boolean hasViewedProfile(Context appContext) {
		SharedPreferences userShared = DdSharedPreferences.getPrefs(appContext, "GLOBAL");
		String prefName = getUserId(appContext) + SessionHolder.getInstance(appContext).getSession().getId() + "ProfileViewed";
		return userShared.getBoolean(prefName, false);
	}

	/**
	 * A null flag name is ignored. Flags can only be set to true here; nothing in this class
	 * resets them.
	 */
	public static synchronized void setFlagSet(Context appContext, String flagName) {
		Editor editor = DdSharedPreferences.getPrefs(appContext, "STATE").edit();
		if (flagName != null) {
			editor.putBoolean(flagName, true);
			editor.apply();
		}
	}

	public static synchronized boolean isFlagSet(Context appContext, String flagName) {
		return DdSharedPreferences.getPrefs(appContext, "STATE").getBoolean(flagName, false);
	}

	/**
	 * The token is also written and cleared by UserCache.putUser, so caching a user replaces any
	 * token set here.
	 */
	public static synchronized void setPasswordToken(final Context context, final String token) {
		Editor editor = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		editor.putString("password_token", token);
		editor.apply();
	}

	public static synchronized String getPasswordToken(final Context context) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getString("password_token", null);
	}

	/**
	 * isExhibitor and isScanner read values that UserCache.putUser writes from the user, or resets
	 * to false when the user is cleared.
	 */
	public static synchronized boolean isExhibitor(final Context context) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getBoolean("isExhibitor",
																					 false);
	}

	public static synchronized boolean isScanner(final Context context) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getBoolean("isScanner",
																					 false);
	}

	/**
	 * Free-form keys in the per-event file; a name equal to a key used elsewhere here overwrites
	 * that value. getStringValue returns "" when absent.
	 */
	public static synchronized void setStringValue(Context context, String name, String value) {
		Editor editor = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		editor.putString(name, value);
		editor.apply();
	}

	public static synchronized String getStringValue(Context context, String name) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getString(name, "");
	}

	/**
	 * Creates a random UUID on first use and stores it in ANON. A blank stored value counts as
	 * missing. Because the method is synchronized, two concurrent first calls cannot store
	 * different ids.
	 */
	public static synchronized String getAnonymousId(final Context context) {
		final SharedPreferences prefs = DdSharedPreferences.getPrefs(context, "ANON");
		String id = prefs.getString("anon_id", "");

		if (org.apache.commons.lang3.StringUtils.isBlank(id)) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("anon_id", id).apply();
		}
		return id;
	}

	/**
	 * Returns null when unset. This value is stored apart from the anonymous id.
	 */
	public static synchronized String getUuid(final Context context) {
		return DdSharedPreferences.getPrefs(context, "STATE").getString("UUID", null);
	}

	public static synchronized void setUuid(final Context context, final String uuid) {
		final Editor editor =
								DdSharedPreferences.getPrefs(context, "STATE").edit();
		editor.putString("UUID", uuid);
		editor.apply();
	}

	/**
	 * The PIN key and PIN live in the default prefs, not STATE, and both getters return null when
	 * unset.
	 */
	public static synchronized void setSessionTimeoutPinKey(final Context context, final String pinKey) {
		DdSharedPreferences.getDefaultPrefs(context)
										 .edit()
										 .putString("session_timeout_pin_key", pinKey)
										 .apply();
	}

	public static synchronized String getSessionTimeoutPinKey(final Context context) {
		final SharedPreferences prefs = DdSharedPreferences.getDefaultPrefs(context);
		return prefs.getString("session_timeout_pin_key", null);
	}

	public static synchronized void setSessionTimeoutPin(final Context context, final String token) {
		DdSharedPreferences.getDefaultPrefs(context)
										 .edit()
										 .putString("session_timeout_pin", token)
										 .apply();
	}

	public static synchronized String getSessionTimeoutPin(final Context context) {
		return DdSharedPreferences.getDefaultPrefs(context).getString("session_timeout_pin", null);
	}

	/**
	 * Returns null when no id is stored. It returns "" when the value is not a string, which
	 * happens after UserPreferences.clearUser stores userId as the int -1.
	 */
	public static synchronized String getUserId(final Context context) {
		String userId = "";
		SharedPreferences sharedPrefs = DdSharedPreferences.getPrefs(context, getEventId(context));
		try {
			userId = sharedPrefs.getString("userId", null);
		} catch (ClassCastException e) {
			Logger.error(Logger.TAG, e.getMessage(), e);
			userId = "";
		}
		return userId;
	}

	/**
	 * Null, "" and whitespace ids all count as absent, including the cleared state.
	 */
	public static synchronized boolean hasUserId(final Context context) {
		String userId = getUserId(context);
		return org.apache.commons.lang3.StringUtils.isNotBlank(userId);
	}

	/**
	 * Checks the raw session id, so the "EMPTY" fallback of getEventId does not count as a config.
	 */
	public static synchronized boolean hasEventConfig(final Context context) {
		return SessionHolder.getInstance(context).getSession().getId() != null;
	}

	/**
	 * Writes through the cache, which persists the user and forces the next getCurrentUser to
	 * reload.
	 */
	public static synchronized void cacheUser(Context context, UserProfile user, String passwordToken) {
		userCache.putUser(context, user, passwordToken);
	}

	/**
	 * Stores the current user with their password token, as cacheUser does.
	 */
	public static synchronized void saveUser(Context context, UserProfile user, String passwordToken) {
		cacheUser(context, user, passwordToken);
	}

	/**
	 * saveSession, saveUserWithPasswordToken and storeUserWithPasswordToken only forward to
	 * cacheUser.
	 */
	public static synchronized void saveSession(Context context, UserProfile user, String passwordToken) {
		cacheUser(context, user, passwordToken);
	}

	public static synchronized void saveUserWithPasswordToken(Context context, UserProfile user, String passwordToken) {
		cacheUser(context, user, passwordToken);
	}

	public static synchronized void storeUserWithPasswordToken(Context context, UserProfile user, String passwordToken) {
		cacheUser(context, user, passwordToken);
	}

	/**
	 * Not synchronized itself, but cacheUser is. The stored id is read first, so callers need one
	 * stored. The new profile's id must match it ignoring case, e.g. stored "AB12" accepts a user
	 * with id "ab12". Otherwise IllegalArgumentException is thrown before anything is written.
	 */
	public static void setUser(Context context, UserProfile user, String passwordToken) {
		String userId = getUserId(context);
		if (user == null) {
			throw new IllegalArgumentException("Must pass user!");
		}

		if (!userId.equalsIgnoreCase(user.getId())) {
			throw new IllegalArgumentException("Must be same user!");
		}

		AppPreferences.cacheUser(context, user, passwordToken);
	}

	/**
	 * Returns null when no user id is stored. Otherwise it returns the same cached object on every
	 * call until the next write.
	 */
	public static synchronized UserProfile getCurrentUser(final Context context) {
		return userCache.getUser(context);
	}

	/**
	 * A null or empty list does nothing. Only three tag names are matched, ignoring case, and each
	 * value is stored under its canonical key in both the per-event file and the default prefs.
	 * For example, a tag named "kprimarycolor" is saved as "kPrimaryColor". Tags with a null name
	 * and unknown names are skipped.
	 */
	public static synchronized void saveColors(List<MetadataTag> colors, final Context context) {
		if ((null == colors) || (colors.size() == 0)) {
			return;
		}
		Editor eventPrefsEdit = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		Editor defaultPrefsEdit = DdSharedPreferences.getDefaultPrefs(context).edit();

		for (MetadataTag colorTag : colors) {
			if (null != colorTag.getName()) {
				if ("kPrimaryColor".equalsIgnoreCase(colorTag.getName())) {
					eventPrefsEdit.putString("kPrimaryColor", colorTag.getValue());
					defaultPrefsEdit.putString("kPrimaryColor", colorTag.getValue());
				} else if ("kIconColor".equalsIgnoreCase(colorTag.getName())) {
					eventPrefsEdit.putString("kIconColor", colorTag.getValue());
					defaultPrefsEdit.putString("kIconColor", colorTag.getValue());
				} else if ("kListTextColor".equalsIgnoreCase(colorTag.getName())) {
					eventPrefsEdit.putString("kListTextColor", colorTag.getValue());
					defaultPrefsEdit.putString("kListTextColor", colorTag.getValue());
				}
			}
		}
		eventPrefsEdit.apply();
		defaultPrefsEdit.apply();
	}

	/**
	 * Falls back to the default prefs copy written by saveColors, so an event without colors uses
	 * the last colors saved by any event; returns null if neither is set.
	 */
	public static synchronized String getPrimaryColor(final Context context) {
		SharedPreferences sharedPrefs = DdSharedPreferences.getPrefs(context, getEventId(context));
		String primaryColor = sharedPrefs.getString("kPrimaryColor", null);
		if (primaryColor == null) {
			SharedPreferences defaultPrefs = DdSharedPreferences.getDefaultPrefs(context);
			primaryColor = defaultPrefs.getString("kPrimaryColor", null);			
		}
		return primaryColor;
	}

	public static synchronized String getIconColor(final Context context) {
		SharedPreferences sharedPrefs = DdSharedPreferences.getPrefs(context, getEventId(context));
		String iconColorTag = sharedPrefs.getString("kIconColor", null);
		if (iconColorTag == null) {
			SharedPreferences defaultPrefs = DdSharedPreferences.getDefaultPrefs(context);
			iconColorTag = defaultPrefs.getString("kIconColor", null);			
		}
		return iconColorTag;
	}

	/**
	 * Returns null when nothing is stored, because Gson yields null for a null string. Malformed
	 * JSON is logged and also gives null.
	 */
	public static synchronized List<Level> getMapLevels(Context context) {
		SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getEventId(context));
		List<Level> mapData = null;
		String prefString = prefs.getString("mapLevel", null);
		try {
			mapData = gson.fromJson(prefString, new TypeToken<List<Level>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			Logger.logError("Invalid Json syntax", e);
			return null;
		}
		return mapData;
	}

	/**
	 * Merges the incoming levels into the stored list. A matching stored level, found through
	 * Level.equals, is replaced, and a change in its image-updated time beyond the second sets
	 * hasMapLevelsUpdated. Disabled levels are removed from storage and from the caller's list, so
	 * that list must be modifiable. Levels not in the input are kept. Unlike getMapLevels, a parse
	 * error here is not caught.
	 */
	public static synchronized void saveMapLevels(final Context context, List<Level> updatedLevelsList) {
		SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getEventId(context));
		Editor editor = prefs.edit();

		String prefString = prefs.getString("mapLevel", null);
		List<Level> currentLevels = gson.fromJson(prefString, new TypeToken<List<Level>>() {
		}.getType());
		if (currentLevels == null) {
			currentLevels = new ArrayList<Level>();
		}

		Iterator<Level> iterator = updatedLevelsList.iterator();
		while (iterator.hasNext()) {
			Level aLevel = iterator.next();
			// Example: stored [A(order 2), B(order 1)], incoming [A' with a new image time, C
			// disabled]. This sets the flag, drops A, drops C from the incoming list, and saves
			// [B, A'] after sorting.
			int index = currentLevels.indexOf(aLevel);
			if (index != -1) {
				Level oldLevel = currentLevels.get(index);
				Date updatedDate = aLevel.getLevelImageUpdated();
				Date oldDate = oldLevel.getLevelImageUpdated();
				if (!org.apache.commons.lang3.time.DateUtils.truncatedEquals(oldDate, updatedDate, Calendar.SECOND)) {
					setHasMapLevelsUpdated(context, true);
				}
			}
			// Removes only the first equal element, so duplicates already stored would remain.
			currentLevels.remove(aLevel);
			if (aLevel.isDisabled()) {
				iterator.remove();
			}
		}
		// Adding after the removals is what replaces the old copies instead of duplicating them.
		currentLevels.addAll(updatedLevelsList);
		Collections.sort(currentLevels, (level1, level2) -> {
		    return compareByDisplayOrder(level1, level2);
        });

		editor.putString("mapLevel",
						 gson.toJson(currentLevels, new TypeToken<List<Level>>() {
						 }.getType()));
		editor.apply();
	}
	
	/**
	 * Ascending by display order. The subtraction orders correctly only while the difference of
	 * two display orders fits in an int.
	 */
	private static int compareByDisplayOrder(Level level1, Level level2) {
		return level1.getDisplayOrder() - level2.getDisplayOrder();
	}

	/**
	 * A null bundle removes "Event_Config" through putString(null); loadEventConfig then returns
	 * an empty AppBundle. apply updates the in-memory prefs at once, and SessionHolder.release()
	 * is called only after that.
	 */
	public static synchronized void saveEventConfig(final Context context, final AppBundle appBundle) {
		Editor ed = DdSharedPreferences.getPrefs(context, "STATE").edit();
		if (appBundle == null) {
			EventConfigStore.clearConfig(ed);
		} else {
			EventConfigStore.saveConfig(ed, appBundle);
		}
		ed.apply();

		SessionHolder.release();
	}

	/**
	 * Stores the bundle as the current event, as saveEventConfig does.
	 */
	public static synchronized void saveBundle(final Context context, final AppBundle appBundle) {
		// saveBundle and saveAppBundle only forward to saveEventConfig.
		saveEventConfig(context, appBundle);
	}

	public static synchronized void saveAppBundle(final Context context, final AppBundle appBundle) {
		saveEventConfig(context, appBundle);
	}

	public static synchronized void setPushToTwitter(final Context context, final boolean isTwitterChecked) {
		Editor ed = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		ed.putBoolean("pushToTwitter", isTwitterChecked);
		ed.apply();
	}

	public static synchronized boolean isPushToTwitter(final Context context) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getBoolean("pushToTwitter", false);
	}

	public static synchronized void setPushToLinkedIn(final Context context, final boolean isLinkedInChecked) {
		Editor ed = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		ed.putBoolean("pushToLinkedIn", isLinkedInChecked);
		ed.apply();
	}

	public static synchronized boolean isPushToLinkedIn(final Context context) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getBoolean("pushToLinkedIn", false);
	}

	public static synchronized void setAgendaNotification(final Context context, final boolean isAgendaChecked) {
		Editor ed = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		ed.putBoolean("agendaNotification", isAgendaChecked);
		ed.apply();
	}

	public static synchronized void setBeaconNotifications(final Context context, final boolean isBeaconNotificationsChecked) {
		Editor ed = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		ed.putBoolean("beaconNotifications", isBeaconNotificationsChecked);
		ed.apply();
	}

	/**
	 * Agenda and beacon notifications default to true when unset, unlike most flags here.
	 */
	public static synchronized boolean isAgendaNotification(final Context context) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getBoolean("agendaNotification",
																					 true);
	}
	
	public static synchronized boolean isBeaconNotifications(final Context context) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getBoolean("beaconNotifications",
				true);
	}

	/**
	 * Writes to the "<sessionId>_API" file. A null key or date skips the put, and the apply that
	 * follows then writes nothing.
	 */
	public static synchronized void saveDate(final Context context, final String key, Date date) {
		Editor editor = DdSharedPreferences.getPrefs(context, getApiPreferencesName(context)).edit();
		if (key != null && date != null) {
			editor.putLong(key, date.getTime());
		}
		editor.apply();
	}

	// returns the timestamp of an API call
	public static synchronized long getSavedTime(Context context, String key) {
		SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getApiPreferencesName(context));
		long time = prefs.getLong(key, -1);
		return time;
	}
	
	// saves the current time under the given key
	public static synchronized void saveCurrentTime(Context context, String key) {
		SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getEventId(context));

		Editor editor = prefs.edit();
		long time = System.currentTimeMillis();
		editor.putLong(key, time);
		editor.apply();
	}

	// removes all date of API calls in Shared prefs
	public static synchronized void clearApiDumps(Context context) {
		SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getEventId(context));

		Editor editor = prefs.edit();

		editor.remove(UpdateType.USER_LIST.name());
		editor.remove(UpdateType.USER_DUMP.name());
		editor.remove(UpdateType.DATA_DUMP.name());
		editor.remove(UpdateType.EXHIBITOR_DATA_DUMP.name());
		editor.remove(UpdateType.UPDATE_CURRENT_USER.name());

		editor.apply();
	}
	
	// returns the saved timestamp, or -1
	public static synchronized long getTimestamp(Context context, String key) {
		SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getEventId(context));

		long time = prefs.getLong(key, -1);
		return time;
	}

	/**
	 * Save on boarding screen time
	 *
	 */
	public static synchronized void saveOnBoardingFlowTime(Context context, AppBundle appBundle) {
		String key = "OnBoardingFlowActivity" + appBundle.getId();
		saveCurrentTime(context, key);
	}

	/**
	 * Get on boarding screen time
	 *
	 */
	public static synchronized long getOnBoardingFlowTime(Context context, AppBundle appBundle) {
		String key = "OnBoardingFlowActivity" + appBundle.getId();
		return getTimestamp(context, key);
	}

	/**
	 * Stored through getDefaultPrefs with "STATE", the same call getBundleId and hasBundle read
	 * through.
	 */
	public static synchronized void setBundleId(final Context context, final String bundleId) {
		SharedPreferences defPrefs = DdSharedPreferences.getDefaultPrefs(context, "STATE");
		Editor editor = defPrefs.edit();		
		editor.putString("bundleId", bundleId);
		editor.apply();		
	}
	
	/**
	 * updateDate must not be null, since its getTime() is called.
	 */
	public static synchronized void setUpdatedDate(final Context context, final Date updateDate) {
		SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getEventId(context));
		Editor editor = prefs.edit();		
		editor.putLong("updatedDate", updateDate.getTime());
		editor.apply();		
	}
	
	/**
	 * Returns the epoch, new Date(0), when no date was saved.
	 */
	public static synchronized Date getUpdatedDate(final Context context) {
		SharedPreferences sharedPrefs = DdSharedPreferences.getPrefs(context, getEventId(context));
		Date updatedDate = new Date(sharedPrefs.getLong("updatedDate", 0L));
		return updatedDate;
	}
	
	public static synchronized String getBundleId(final Context context) {
		String bundleId;
		SharedPreferences defPrefs = DdSharedPreferences.getDefaultPrefs(context, "STATE");		
		bundleId = defPrefs.getString("bundleId", null);
		return bundleId;
	}

	public static synchronized String getBundleSecret(final Context context) {
		String bundleSecret;
		SharedPreferences defPrefs = DdSharedPreferences.getDefaultPrefs(context, "STATE");
		bundleSecret = defPrefs.getString("bundleSecret", null);
		return bundleSecret;
	}

	public static synchronized void setBundleSecret(final Context context, final String bundleSecret) {
		SharedPreferences defPrefs = DdSharedPreferences.getDefaultPrefs(context, "STATE");		
		Editor ed = defPrefs.edit();
		ed.putString("bundleSecret", bundleSecret);
		ed.apply();
	}

	public static synchronized String getOsfUrl(final Context context) {
		String osfUrl;
		SharedPreferences defPrefs = DdSharedPreferences.getDefaultPrefs(context, "STATE");
		osfUrl = defPrefs.getString("osfUrl", null);
		return osfUrl;
	}

	public static synchronized void setOsfUrl(final Context context, final String osfUrl) {
		SharedPreferences defPrefs = DdSharedPreferences.getDefaultPrefs(context, "STATE");
		Editor ed = defPrefs.edit();
		ed.putString("osfUrl", osfUrl);
		ed.apply();
	}

	/**
	 * Only null counts as missing; an empty bundle id still returns true.
	 */
	public static synchronized boolean hasBundle(final Context context) {
		String bundleId = getBundleId(context);
		if (bundleId == null) {
			return false;
		} else {
			return true;
		}
	}
	
	public static synchronized boolean isGroupSelected(final Context context) {
		return DdSharedPreferences.getPrefs(context, getEventId(context)).getBoolean("groupSelected",
																					 false);
	}
	
	public static synchronized void setGroupSelected(final Context context,  final boolean selected) {
		Editor ed = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		ed.putBoolean("groupSelected", selected);
		ed.apply();
	}
	
	/**
	 * Joins the groups with commas, e.g. ["a","b","c"] becomes "a,b,c". An empty list stores "",
	 * which getSelectedGroups reads back as a one-element list holding "". Names containing commas
	 * come back split.
	 */
	public static synchronized void saveSelectedGroups(final Context context,  final List<String> selected) {
		Editor ed = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		StringBuilder selectedGroups = new StringBuilder("");
		for (int i = 0; i < selected.size(); i ++) {

			selectedGroups.append(selected.get(i));

			if (i < selected.size()-1) {
				selectedGroups.append(",");
			}
		}
		
		ed.putString("selectedGroup", selectedGroups.toString());
		ed.apply();
	}
	
	/**
	 * The list from Arrays.asList is fixed-size, so callers cannot add to it or remove from it.
	 */
	public static synchronized List<String> getSelectedGroups(final Context context) {
		SharedPreferences sharedPrefs = DdSharedPreferences.getPrefs(context, getEventId(context));
		String selectedGroups = sharedPrefs.getString("selectedGroup", null);
		if (selectedGroups != null) {
			return Arrays.asList(selectedGroups.split(","));
		} else {
			return new ArrayList<String>(0);
		}
	}
	
	public static synchronized void setActivityFeed(final Context context,  final boolean activityFeed) {
		Editor ed = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		ed.putBoolean("isActivityFeed", activityFeed);
		ed.apply();
	}

	/**
	 * Stored in STATE, so the account is kept across events. getUpdated() must not be null.
	 */
	public static synchronized void saveGlobalUser(Context context, UserProfile2 user) {
		Editor ed = DdSharedPreferences.getPrefs(context, "STATE").edit();

		ed.putString("globalUserEmailAddress", user.getEmailAddress());
		ed.putString("globalUserId", user.getId());
		ed.putString("globalUserPasswordToken", user.getPasswordToken());
		ed.putString("globalUserTitle", user.getTitle());
		ed.putLong("globalUserUpdated", user.getUpdated().getTime());

		ed.apply();
	}

	/**
	 * Stores the signed-in global account, as saveGlobalUser does.
	 */
	public static synchronized void saveUser(Context context, UserProfile2 user) {
		saveGlobalUser(context, user);
	}

	/**
	 * Returns null only when all four strings are absent. The updated date is restored only when
	 * the stored millis are above 0.
	 */
	public static synchronized UserProfile2 getGlobalUser(Context context) {
		SharedPreferences prefs = DdSharedPreferences.getPrefs(context, "STATE");

		String emailAddress = prefs.getString("globalUserEmailAddress", null);
		String id = prefs.getString("globalUserId", null);
		String passwordToken = prefs.getString("globalUserPasswordToken", null);
		String title = prefs.getString("globalUserTitle", null);

		if (emailAddress == null && id == null && passwordToken == null && title == null) {
			return null;
		}

		UserProfile2 user = new UserProfile2();
		user.setEmailAddress(emailAddress);
		user.setId(id);
		user.setPasswordToken(passwordToken);
		user.setTitle(title);

		long val = prefs.getLong("globalUserUpdated", 0L);
		if (val > 0) {
			user.setUpdated(new Date(val));
		}

		return user;
	}

	/**
	 * Removes every key saveGlobalUser writes, so getGlobalUser returns null afterwards.
	 */
	public static synchronized void clearGlobalUser(Context context) {
		Editor ed = DdSharedPreferences.getPrefs(context, "STATE").edit();

		ed.remove("globalUserEmailAddress");
		ed.remove("globalUserId");
		ed.remove("globalUserPasswordToken");
		ed.remove("globalUserTitle");
		ed.remove("globalUserUpdated");

		ed.apply();
	}

	/**
	 * Uses the application singleton instead of a caller Context. The key is per survey and user,
	 * e.g. survey "s1" and user "u7" give "surveyQuestionAnswered_s1_u7".
	 */
	public static synchronized void setSurveyAnswered(final String surveyId, final String userId) {
		WelreTorApplication application = WelreTorApplication.getInstance();
		Editor editor = DdSharedPreferences.getPrefs(application, getEventId(application)).edit();
		String key = buildSurveyAnsweredKey(surveyId, userId);
		editor.putBoolean(key, true);
		editor.apply();
	}

	public static synchronized boolean isSurveyAnswered(final String surveyId, final String userId) {
		WelreTorApplication application = WelreTorApplication.getInstance();
		SharedPreferences prefs = DdSharedPreferences.getPrefs(application, getEventId(application));
		String key = buildSurveyAnsweredKey(surveyId, userId);
		return prefs.getBoolean(key, false);
	}

	public static synchronized void setSurveyComplete(final String surveyId, final String userId) {
		WelreTorApplication application = WelreTorApplication.getInstance();
		Editor editor = DdSharedPreferences.getPrefs(application, getEventId(application)).edit();
		String key = buildSurveyCompleteKey(surveyId, userId);
		editor.putBoolean(key, true);
		editor.apply();
	}

	public static synchronized boolean isSurveyComplete(final String surveyId, final String userId) {
		WelreTorApplication application = WelreTorApplication.getInstance();
		SharedPreferences prefs = DdSharedPreferences.getPrefs(application, getEventId(application));
		String key = buildSurveyCompleteKey(surveyId, userId);
		return prefs.getBoolean(key, false);
	}

	/**
	 * saveUserSettings and saveMessagingSettings forward here. getMessagingSettings reads the same
	 * three keys, each false when unset.
	 */
	public static synchronized void saveCurrentUserSettings(Context context, CurrentUserSettings settings) {

		Editor ed = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();

		ed.putBoolean("receiveFromFollowers", settings.isReceiveFromFollowers());
		ed.putBoolean("sendToFollowers", settings.isSendToFollowers());
		ed.putBoolean("allowMessaging", settings.isAllowMessaging());
		ed.apply();
	}

	/**
	 * Stores the user's messaging settings, as saveCurrentUserSettings does.
	 */
	public static synchronized void saveUserSettings(Context context, CurrentUserSettings settings) {
		saveCurrentUserSettings(context, settings);
	}

	public static synchronized void saveMessagingSettings(Context context, CurrentUserSettings settings) {
		saveCurrentUserSettings(context, settings);
	}

	public static synchronized CurrentUserSettings getMessagingSettings(Context context) {
		SharedPreferences sharedPrefs = DdSharedPreferences.getPrefs(context, getEventId(context));

		CurrentUserSettings settings = new CurrentUserSettings();
		settings.setAllowMessaging(sharedPrefs.getBoolean("allowMessaging", false));
		settings.setReceiveFromFollowers(sharedPrefs.getBoolean("receiveFromFollowers", false));
		settings.setSendToFollowers(sharedPrefs.getBoolean("sendToFollowers", false));

		return settings;
	}

	/**
	 * saveMapLevels only sets this to true; it changes back only when a caller passes false.
	 */
	public static synchronized void setHasMapLevelsUpdated(final Context context, final boolean levelsUpdated) {
		Editor editor = DdSharedPreferences.getPrefs(context, getEventId(context)).edit();
		editor.putBoolean("hasMapLevelsUpdated", levelsUpdated);
		editor.apply();
	}

	public static synchronized boolean hasMapLevelsUpdated(final Context context) {
		SharedPreferences sharedPrefs = DdSharedPreferences.getPrefs(context, getEventId(context));
		return sharedPrefs.getBoolean("hasMapLevelsUpdated", false);
	}

	public static synchronized boolean hasMoreUsers(Context appContext) {
		return DdSharedPreferences.getPrefs(appContext, getEventId(appContext))
								.getBoolean("moreUsers", false);
	}

	/**
	 * Not synchronized itself. It updates the cached object in place and writes the same flag to
	 * prefs, so the cache stays consistent without being invalidated.
	 */
	public static void setProfileSetup(final Context context, final boolean profileSetup) {
		UserProfile cachedUser = getCurrentUser(context);

		if (cachedUser != null) {
			cachedUser.setProfileSetup(profileSetup);
		}

		SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getEventId(context));
		Editor editor = prefs.edit();
		editor.putBoolean("User_IsProfileSetup", profileSetup);
		editor.apply();
	}

	/**
	 * The network-state event is posted after the write is applied, so listeners reading
	 * areAssetsProxied see the new value.
	 */
	public static synchronized void setAssetsProxied(final Context context, final boolean proxied) {
		Editor ed = DdSharedPreferences.getPrefs(context, "STATE").edit();
		ed.putBoolean("areAssetsProxied", proxied);
		ed.apply();

		NetworkStateEvent.postNetworkState(proxied);
	}

	public static synchronized boolean areAssetsProxied(final Context context) {
		SharedPreferences prefs = DdSharedPreferences.getPrefs(context, "STATE");
		return prefs.getBoolean("areAssetsProxied", DefaultSettings.DEFAULT_ARE_ASSETS_PROXIED);
	}

	public static synchronized void setSessionTimeoutEnabled(final Context context, boolean enabled) {
		Editor ed = DdSharedPreferences.getPrefs(context, "STATE").edit();
		ed.putBoolean("hasSessionTimeout", enabled);
		ed.apply();
	}

	public static synchronized boolean hasSessionTimeout(final Context context) {
		SharedPreferences prefs = DdSharedPreferences.getPrefs(context, "STATE");
		return prefs.getBoolean("hasSessionTimeout", AppConstants.HAS_SESSION_TIMEOUT_OVERRIDE);
	}

	public static synchronized void setSessionTimeoutExpirationLimit(final Context context, int seconds) {
		Editor ed = DdSharedPreferences.getPrefs(context, "STATE").edit();
		ed.putInt("sessionTimeoutExpirationLimit", seconds);
		ed.apply();
	}

	/**
	 * Stored in seconds; the default comes from DefaultSettings when unset.
	 */
	public static synchronized int getSessionTimeoutExpirationLimit(final Context context) {
		SharedPreferences prefs = DdSharedPreferences.getPrefs(context, "STATE");
		return prefs.getInt("sessionTimeoutExpirationLimit", DefaultSettings.DEFAULT_SESSION_TIMEOUT_SECONDS);
	}

	/**
	 * Multiplying by 1000L makes the product a long, so large limits do not overflow int, e.g. 900
	 * seconds gives 900000 ms.
	 */
	public static synchronized long getSessionTimeoutExpirationMillis(final Context context) {
		final int seconds = getSessionTimeoutExpirationLimit(context);
		return seconds * 1000L;
	}

	public static synchronized void setBiometricAuthEnabled(final Context context, boolean enabled) {
		final Editor ed = DdSharedPreferences.getDefaultPrefs(context).edit();
		ed.putBoolean("session_timeout_biometric_auth_enabled", enabled);
		ed.apply();
	}

	public static synchronized boolean isBiometricAuthEnabled(final Context context) {
		final SharedPreferences prefs = DdSharedPreferences.getDefaultPrefs(context);
		return prefs.getBoolean("session_timeout_biometric_auth_enabled", false);
	}

	/**
	 * commit writes synchronously, so the attempt count is on disk before the method returns,
	 * unlike the apply calls elsewhere.
	 */
	@SuppressLint("ApplySharedPref")
	public static synchronized void setPinEntryAttempts(final Context context, final int pinEntryAttempts) {
		final Editor editor = DdSharedPreferences.getPrefs(context, "STATE").edit();
		editor.putInt("session_timeout_pin_entry_attempts", pinEntryAttempts);
		editor.commit();
	}

	/**
	 * Defaults to 3 when no count has been stored.
	 */
	public static synchronized int getPinEntryAttempts(final Context context) {
		final SharedPreferences prefs = DdSharedPreferences.getPrefs(context, "STATE");
		return prefs.getInt("session_timeout_pin_entry_attempts", 3);
	}

	/**
	 * Returns -1 until updateLastUserInteractionTime has run once.
	 */
	public static synchronized long getLastUserInteractionTime(final Context context) {
		final SharedPreferences prefs = DdSharedPreferences.getPrefs(context, "STATE");
		return prefs.getLong("key_session_timeout_last_user_interaction_time", -1);
	}

	public static synchronized void updateLastUserInteractionTime(final Context context) {
		final long currentTime = System.currentTimeMillis();

		final Editor editor = DdSharedPreferences.getPrefs(context, "STATE").edit();
		editor.putLong("key_session_timeout_last_user_interaction_time", currentTime);
		editor.apply();
	}

	/**
	 * Uses the raw session id, not the "EMPTY" fallback, e.g. "e9" gives "e9_API" and a null id
	 * gives "null_API".
	 */
	private static synchronized String getApiPreferencesName(Context appContext) {
		return SessionHolder.getInstance(appContext).getSession().getId() + "_API";
	}

	/**
	 * Never returns null. A missing or unreadable config gives an empty AppBundle, and a loaded
	 * config has its nav tab titles replaced by localized strings.
	 */
	protected static synchronized AppBundle loadEventConfig(Context context) {
		AppBundle appBundle = EventConfigStore.loadConfig(DdSharedPreferences.getPrefs(context,
																							 "STATE"));
		if (appBundle == null) {
			return new AppBundle();
		} else {
			localizeNavTabs(context, appBundle);
			return appBundle;
		}
	}

	/**
	 * Only tabs with one of the three URLs get a new title; others keep theirs. Each tab's URL
	 * must be non-null, since a switch on a null String throws.
	 */
	private static void localizeNavTabs(Context context, AppBundle appBundle) {
		if (appBundle.getConfiguration() == null || appBundle.getConfiguration().getNavTabs() == null) {
			return;
		}

		for (NavTab tab : appBundle.getConfiguration().getNavTabs()) {
			switch (tab.getUrl()) {
				case "dd://activityfeed/":
					tab.setTitle(context.getResources().getString(R.string.activity));
					break;
				case "dd://notifications/":
					tab.setTitle(context.getResources().getString(R.string.notifications));
					break;
				case "dd://more/":
					tab.setTitle(context.getResources().getString(R.string.more));
					break;
			}
		}
	}

	/**
	 * One key per feed type, formed by appending the enum name; returns -1 when unset.
	 */
	public static synchronized long getFeedRefreshTime(Context context,
													   ActivityFeedFragment.FeedType feedType) {
		String key = "activity_feed_refresh_time" + feedType.name();
		final SharedPreferences prefs = DdSharedPreferences.getPrefs(context, "STATE");
		return prefs.getLong(key, -1);
	}

	public static synchronized void setFeedRefreshTime(Context context,
													   ActivityFeedFragment.FeedType feedType) {
		String key = "activity_feed_refresh_time" + feedType.name();
		final long currentTime = System.currentTimeMillis();

		final Editor editor = DdSharedPreferences.getPrefs(context, "STATE").edit();
		editor.putLong(key, currentTime);
		editor.apply();
	}

	/**
	 * Records that a feed of this type was just loaded, as setFeedRefreshTime does.
	 */
	public static synchronized void setFeedType(Context context, ActivityFeedFragment.FeedType feedType) {
		setFeedRefreshTime(context, feedType);
	}

	public static synchronized void setActivityFeedType(Context context, ActivityFeedFragment.FeedType feedType) {
		setFeedRefreshTime(context, feedType);
	}

	/**
	 * Returns -1 when no value was stored for that feed type.
	 */
	public static synchronized long getFeedModifiedSince(Context context,
														 ActivityFeedFragment.FeedType feedType) {
		String key = "activity_feed_modified_since" + feedType.name();
		final SharedPreferences prefs = DdSharedPreferences.getPrefs(context, "STATE");
		return prefs.getLong(key, -1);
	}

	public static synchronized void setFeedModifiedSince(Context context,
														 ActivityFeedFragment.FeedType feedType,
														 long modifiedSince) {
		String key = "activity_feed_modified_since" + feedType.name();

		final Editor editor = DdSharedPreferences.getPrefs(context, "STATE").edit();
		editor.putLong(key, modifiedSince);
		editor.apply();
	}

	/**
	 * A blank user id gives a survey-wide key, e.g. "surveyQuestionAnswered_s1", shared by every
	 * user.
	 */
	private static synchronized String buildSurveyAnsweredKey(final String surveyId, final String userId) {
		String key = "surveyQuestionAnswered_" + surveyId;
		if (org.apache.commons.lang3.StringUtils.isNotBlank(userId)) {
			key += "_" + userId;
		}
		return key;
	}

	private static synchronized String buildSurveyCompleteKey(final String surveyId, final String userId) {
		String key = "surveyComplete_" + surveyId;
		if (org.apache.commons.lang3.StringUtils.isNotBlank(userId)) {
			key += "_" + userId;
		}
		return key;
	}

	/**
	 * Lazily loads the current user from the per-event prefs and keeps it until putUser marks it
	 * stale.
	 */
	private static class UserCache {
		private final Object lock = new Object();
		private volatile boolean needsLoad = true;
		private volatile UserProfile cachedUser = null;

		UserCache() {
		}

		UserProfile getUser(Context context) {
			// This is the fast path once loaded, without the cache lock. Both fields are volatile
			// so that this unsynchronized read sees values published under the lock.
			if (!needsLoad) {
				return this.cachedUser;
			}

			synchronized (lock) {
				// Checked again under the lock, because another thread may have finished loading
				// while this one waited.
				if (needsLoad) {
					// Without a stored user id the cache holds null. Otherwise it holds a
					// UserPreferences filled from the prefs.
					if (AppPreferences.hasUserId(context)) {
						SharedPreferences sharedPrefs = DdSharedPreferences.getPrefs(context, getEventId(context));

						UserPreferences prefUser = new UserPreferences();
						prefUser.loadUser(sharedPrefs);
						this.cachedUser = prefUser;
					} else {
						this.cachedUser = null;
					}
					// Set after cachedUser, so a reader taking the fast path through the volatile
					// needsLoad also sees the new cachedUser.
					this.needsLoad = false;
				}
				return this.cachedUser;
			}
		}

		/**
		 * A null user clears all user keys and resets the token and role flags. apply updates the
		 * in-memory prefs immediately, so the reload that needsLoad forces reads the new values.
		 */
		void putUser(Context context, UserProfile user, String passwordToken) {
			synchronized (lock) {
				Editor ed = DdSharedPreferences.getPrefs(context, AppPreferences.getEventId(context)).edit();

				if (user == null) {
					UserPreferences.clearUser(ed);
					// putString with null removes the key, so getPasswordToken returns null
					// afterwards.
					ed.putString("password_token", null);
					ed.putBoolean("isExhibitor", false);
					ed.putBoolean("isScanner", false);
				} else {
					UserPreferences.saveUser(ed, user);
					ed.putString("password_token", passwordToken);
					ed.putBoolean("isExhibitor", user.isExhibitor());
					ed.putBoolean("isScanner", user.isScanner());
				}
				ed.apply();
				this.needsLoad = true;
			}
		}
	}

	/**
	 * Subclasses UserProfile so a loaded instance can fill itself through the inherited setters
	 * and be returned as the current user.
	 */
	protected static class UserPreferences extends UserProfile {

		protected static void clearUser(Editor ed) {
			// userId is stored as an int, unlike saveUser, so getUserId hits ClassCastException
			// and returns "", and hasUserId becomes false. The null puts below remove their keys.
			ed.putInt("userId", -1);
			ed.putString("userName", null);
			ed.putString("User_FirstName", null);
			ed.putString("User_LastName", null);
			ed.putString("User_Company", null);
			ed.putString("User_Title", null);
			ed.putString("User_City", null);
			ed.putString("User_Phone", null);
			ed.putString("User_FacebookUserId", null);
			ed.putString("User_TwitterUserName", null);
			ed.putString("User_LinkedInId", null);
			ed.putBoolean("User_IsAuthFacebook", false);
			ed.putBoolean("User_IsAuthTwitter", false);
			ed.putBoolean("User_IsAuthLinkedIn", false);
			ed.putString("User_ImageUrl", null);
			ed.putBoolean("wantsMessages", false);
			ed.putString("bio", null);
			ed.putBoolean("User_IsProfileSetup", false);
			ed.putBoolean("User_IsExhibitor", false);
			ed.putBoolean("User_IsGuest", false);
			ed.putString("userIdentifierId", null);
			ed.putBoolean("User_IsScanner", false);
			ed.putString("User_EmailAddress", null);
			ed.putStringSet("User_UserGroups", null);
		}

		/**
		 * Writes every key loadUser reads.
		 */
		protected static void saveUser(Editor ed, UserProfile user) {

			ed.putString("userId", user.getId());
			ed.putString("userName", user.getUserName());
			ed.putString("User_FirstName", user.getFirstName2());
			ed.putString("User_LastName", user.getLastName2());
			ed.putString("User_Company", user.getCompany());
			ed.putString("User_Title", user.getTitle());
			ed.putString("User_City", user.getCity());
			ed.putString("User_Phone", user.getPhone());
			ed.putString("User_FacebookUserId", user.getFacebookUserId());
			ed.putString("User_LinkedInId", user.getLinkedInId());
			ed.putString("User_TwitterUserName", user.getTwitterUserName());
			ed.putBoolean("User_IsAuthFacebook", user.isOAuthConnectedToFacebook());
			ed.putBoolean("User_IsAuthTwitter", user.isOAuthConnectedToTwitter());
			ed.putBoolean("User_IsAuthLinkedIn", user.isOAuthConnectedToLinkedIn());
			ed.putString("User_ImageUrl", user.getImageUrl());
			ed.putBoolean("wantsMessages", user.isAllowMessaging());
			ed.putString("bio", user.getBio());
			ed.putBoolean("User_IsProfileSetup", user.isProfileSetup());
			ed.putBoolean("User_IsExhibitor", user.isExhibitor());
			ed.putBoolean("User_IsGuest", user.isGuest());
			ed.putString("userIdentifierId", user.getUserIdentifierId());
			ed.putBoolean("User_IsScanner", user.isScanner());
			ed.putString("User_EmailAddress", user.getEmailAddress());
			// Groups are stored as a set, so order and duplicates are not kept, e.g. ["a","b","a"]
			// reloads as a and b in any order.
			ed.putStringSet("User_UserGroups", user.getUserGroups() == null ? null :
							new HashSet<>(user.getUserGroups()));
		}

		protected void loadUser(SharedPreferences prefs) {
			String facebookUserId;
			String twitterUserName;
			String linkedInId;
			boolean isAuthFacebook;
			boolean isAuthTwitter;
			boolean isAuthLinkedIn;
			boolean wantsMessages;
			boolean isProfileSetup;
			boolean isExhibitor;
			boolean isGuest;
			String userIdentifierId;
			boolean isScanner;
			String emailAddress;

			String id = prefs.getString("userId", null);
			String userName = prefs.getString("userName", null);
			String firstName = prefs.getString("User_FirstName", null);
			String lastName = prefs.getString("User_LastName", null);
			String city = prefs.getString("User_City", null);
			String company = prefs.getString("User_Company", null);
			String title = prefs.getString("User_Title", null);
			String phone = prefs.getString("User_Phone", null);
			twitterUserName = prefs.getString("User_TwitterUserName", null);
			facebookUserId = prefs.getString("User_FacebookUserId", null);
			linkedInId = prefs.getString("User_LinkedInId", null);
			isAuthFacebook = prefs.getBoolean("User_IsAuthFacebook", false);
			isAuthTwitter = prefs.getBoolean("User_IsAuthTwitter", false);
			isAuthLinkedIn = prefs.getBoolean("User_IsAuthLinkedIn", false);
			String imageUrl = prefs.getString("User_ImageUrl", null);
			wantsMessages = prefs.getBoolean("wantsMessages", false);
			String bio = prefs.getString("bio", null);
			// Defaults to true when the key is missing, unlike the other booleans here.
			isProfileSetup = prefs.getBoolean("User_IsProfileSetup", true);
			isExhibitor = prefs.getBoolean("User_IsExhibitor", false);
			isGuest = prefs.getBoolean("User_IsGuest", false);
			userIdentifierId = prefs.getString("userIdentifierId", null);
			isScanner = prefs.getBoolean("User_IsScanner", false);
			emailAddress = prefs.getString("User_EmailAddress", null);

			Set<String> usergroups = prefs.getStringSet("User_UserGroups", null);
			List<String> userGroups2 = usergroups == null ? null : new ArrayList<>(usergroups);

			this.setId(id);
			this.setUserName(userName);
			this.setFirstName(firstName);
			this.setLastName(lastName);
			this.setCompany(company);
			this.setCity(city);
			this.setTitle(title);
			this.setPhone(phone);
			this.setBio(bio);
			this.setTwitterUserName(twitterUserName);
			this.setFacebookUserId(facebookUserId);
			this.setOAuthConnectedToFacebook(isAuthFacebook);
			this.setLinkedInId(linkedInId);
			this.setOAuthConnectedToTwitter(isAuthTwitter);
			this.setOAuthConnectedToLinkedIn(isAuthLinkedIn);
			this.setImageUrl(imageUrl);
			this.setAllowMessaging(wantsMessages);
			this.setProfileSetup(isProfileSetup);
			this.setExhibitor(isExhibitor);
			this.setGuest(isGuest);
			this.setUserIdentifierId(userIdentifierId);
			this.setScanner(isScanner);
			this.setEmailAddress(emailAddress);
			this.setUserGroups(userGroups2);
		}
	}

	/**
	 * Keeps the whole event config as one JSON string under "Event_Config" in the editor or prefs
	 * it is given.
	 */
	public static class EventConfigStore extends AppBundle {

		/**
		 * A missing key reads as "", for which Gson returns null. Any exception while parsing is
		 * logged and also gives null, and both cases make loadEventConfig return an empty
		 * AppBundle.
		 */
		protected static AppBundle loadConfig(SharedPreferences preferences) {
			try {
				String json = preferences.getString("Event_Config", "");
				Gson gson = ImageUtils.createGsonWithDateFormat();
				return gson.fromJson(json, new TypeToken<AppBundle>() {
				}.getType());
			} catch (Exception e) {
				Logger.logError("Problems Loading event", e);
				return null;
			}
		}

		protected static void clearConfig(Editor ed) {
			ed.putString("Event_Config", null);
		}

		protected static void saveConfig(Editor ed, AppBundle appBundle) {
			String json = ImageUtils.createGsonWithDateFormat().toJson(appBundle);
			ed.putString("Event_Config", json);
		}
	}
}
