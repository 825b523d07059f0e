/*
 * Collects static helpers used across the app: rewriting image URLs with a size suffix chosen from
 * screen density, screen and density queries, file storage and cache locations, preconfigured Gson
 * instances, app restart and data wiping, initials and MD5 strings, and intents for URLs and app
 * screens. Most methods keep no state of their own; what they share is a 64-entry LRU cache of
 * computed initials and one MD5 digest used under a lock. Several helpers read the current user
 * and remote configuration through AppPreferences and CloudConfigFileManager rather than taking
 * them as arguments.
 */
package me.welretor.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebViewDatabase;

import androidx.core.content.FileProvider;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import me.welretor.ActivityTracker;
import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.ProfileFillerActivity;
import me.welretor.SessionHolder;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.FeatureType;
import me.welretor.api.model.v2.services.CurrentUserUpdater;
import me.welretor.api.model.v2.services.DataDumpUpdater;
import me.welretor.api.model.v2.services.EventConfigUpdater;
import me.welretor.api.model.v2.services.ExhibitorDataSync;
import me.welretor.api.model.v2.services.SyncService;
import me.welretor.api.model.v2.services.UserListRefresher;
import me.welretor.config.ConfigKey;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.NavTab;
import me.welretor.model.UserProfile;
import me.welretor.ui.dialog.GuestModeAlertBuilder;
import me.welretor.ui.onboarding.OnBoardingFlowActivity;
import me.welretor.ui.phone.LegacyWebsiteFragmentActivity;
import me.welretor.ui.phone.UrlFragmentActivity;
import me.welretor.ui.util.UrlRouter;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.Logger;
import me.welretor.util.offline.OfflineModeManager;
import me.welretor.util.prefs.DdSharedPreferences;

public final class ImageUtils {

    private ImageUtils() {}

    /**
     * Matches a size token such as S640x960.jpg: an S, two or more digits, x, two or more digits,
     * one more character and jpg.
     */
    private static final Pattern THUMBNAIL_SIZE_PATTERN = Pattern.compile("S\\d{2,}x\\d{2,}.jpg");
    /**
     * Everything other than letters, digits and the plain space is stripped by toInitials before
     * splitting into words.
     */
    private static final Pattern NON_ALNUM_PATTERN = Pattern.compile("[^\\p{Alnum} ]");
    /**
     * Accepts a local part of 1 to 256 allowed characters, an @, a first domain label starting
     * with a letter or digit and up to 65 characters long, then one or more dot-separated labels
     * of up to 26 characters.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9'\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
    /**
     * Maps a full name exactly as passed in to its uppercased initials, keeping the 64 most
     * recently used entries.
     */
    private static LruCache<String, String> initialsCache = new LruCache<>(64);
    private static final String TAG = getSimpleClassName(ImageUtils.class);
    /**
     * One digest shared by all callers, so md5Hex locks on it while hashing. If MD5 is unavailable
     * the exception is swallowed and the field stays null.
     */
    private static MessageDigest md5Digest;

    static {
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
    }

    public static String getSimpleClassName(final Class clazz) {
        return clazz.getSimpleName();
    }

    /**
     * Returns null for null input and leaves any URL containing .png, in any letter case,
     * unchanged; otherwise only the first size token is replaced, e.g. photo_S100x100.jpg with
     * S640x960.jpg becomes photo_S640x960.jpg. A URL with no matching token comes back as is.
     */
    public static String replaceThumbnailSize(final String thumbnailUrl, final String newSize) {
        if (thumbnailUrl == null) {
            return null;
        }
        if (thumbnailUrl.toLowerCase(Locale.US).contains(".png")) {
             return thumbnailUrl;
        }
       return THUMBNAIL_SIZE_PATTERN.matcher(thumbnailUrl).replaceFirst(newSize);
    }

    /**
     * Replaces the size suffix of an image url with one that fits the screen density.
     *
     * @param imageSizeStr the string to alter.
     * @param activity     the activity the screen density should be based on
     * @return altered image url.
     */
    public static String adjustUrlForActivityScreen(final String imageSizeStr, final Activity activity) {
        return adjustUrlForWindow(imageSizeStr, activity.getWindowManager());
    }

    public static String adjustUrlForScreen(final String imageSizeStr, final Context context) {
        return adjustUrlForWindow(imageSizeStr, (WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
    }

    /**
     * URLs containing noface_ get a bare size suffix such as 320.jpg, other images a
     * width-by-height suffix; both switches pick the smaller size only for medium, TV and high
     * density.
     */
    private static String adjustUrlForWindow(final String imageSizeStr, final WindowManager wm) {
        final DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (isNoFaceImage(imageSizeStr)) {
            return replaceThumbnailSize(imageSizeStr, getFaceImageSuffix(metrics));
        } else {
            return replaceThumbnailSize(imageSizeStr, getThumbnailSuffix(metrics));
        }
    }

    public static boolean isNoFaceImage(final String imageSizeStr) {
        return imageSizeStr != null && imageSizeStr.toLowerCase(Locale.US).contains("noface_");
    }

    private static String getFaceImageSuffix(final DisplayMetrics metrics) {
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                return "320.jpg";
            default:
                // Low density and every density above high end up here with the larger size.
                return "640.jpg";
        }
    }

    private static String getThumbnailSuffix(final DisplayMetrics metrics) {
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                return "S320x480.jpg";
            default:
                return "S640x960.jpg";
        }
    }

    public static void setTint(Drawable drawable, int color) {
        drawable.setTint(color);
    }

    public static File getImageCacheDir(final Context context) {
        File cacheDir;
        // When external storage is mounted, a hidden .hivecache folder in the external cache is
        // used, falling back to the internal cache directory if that folder is missing and cannot
        // be created.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(context.getExternalCacheDir(), ".hivecache");

            // If the folder doesn't exist and can't be created
            if (!(cacheDir.exists() || cacheDir.mkdirs())) {
                // Default to the internal cache directory
                cacheDir = context.getCacheDir();
            }
        } else {
            cacheDir = context.getCacheDir();
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }

        return cacheDir;
    }

    /**
     * Get the width of the device screen.
     *
     * @param context the context to use
     * @return the width of the screen in pixels
     */
    public static float getScreenWidth(final Context context) {
        final Display display = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        final float screenWidth = displayMetrics.widthPixels;
        return screenWidth;
    }

    /**
     * Get the height of the device screen.
     *
     * @param context the context to use
     * @return the height of the screen in pixels
     */
    public static float getScreenHeight(final Context context) {
        final Display display = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Save an input stream as a jpg file.
     *
     * @param decodableStream the stream to save.
     * @param fileDir         the directory to save the image to
     * @return the image file, null if the directory could not be created or the image could not be written.
     */
    public static File saveStreamAsJpeg(InputStream decodableStream, final String fileDir) {
        final File photoDir = new File(fileDir);

        //Create the photo directories if not done already
        if (!photoDir.mkdirs() && !photoDir.exists()) {
            Logger.errorUntagged("Could not create directory " + photoDir.getAbsolutePath());
            return null;
        }

        // The file name is the current time in milliseconds plus .jpg.
        final String photoName = System.currentTimeMillis() + ".jpg";
        final File photoFile = new File(photoDir, photoName);

        try {

            final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photoFile), 8192);
            final byte[] buffer = new byte[2048];

            int bytesRead = 0;
            // Copies the stream in 2 KB chunks until read reports end of stream; bytes are written
            // unchanged, so the stream must already hold JPEG data for the .jpg name to fit.
            while ((bytesRead = decodableStream.read(buffer)) > 0) {
                bos.write(buffer, 0, bytesRead);
            }
            decodableStream.close();
            bos.flush();
            bos.close();

        } catch (IOException | NullPointerException e) {
            Logger.error(TAG, "Error storing bitmap", e);
            photoFile.delete();
            return null;
        }

        return photoFile;
    }

    /**
     * Actually invokes Packagemanager.resolveActivity(intent, 0)
     *
     * @param context the context
     * @param intent  the intent.
     * @return {@code true} when resolving returned non-null value. {@code false} otherwise.
     */
    public static boolean isIntentResolvable(final Context context, final Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static int getScreenDensityDpi(final Context context) {
        // The context must be an Activity; any other context causes a ClassCastException.
        final Activity activity = (Activity) context;
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }

    public static boolean isReleaseBuild() {
        return !ActivityTracker.isInForeground();
    }

    public static String getAppVersionName(final Context context) {
        // Stays empty when the package lookup fails.
        String version = "";
        try {
            final PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "Error retrieving app version", e);
        }
        return version;
    }

    /**
     * Send a URL request with an intent.
     */
    public static void openUrl(Context context, final String url) {
        context.startActivity(createViewIntent(url));
    }

    public static Intent createViewIntent(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        return i;
    }
    /**
     * All of these builders are lenient and map Java field names to UpperCamelCase JSON keys, e.g.
     * firstName reads and writes FirstName.
     */
    public static Gson createGson() {
        return new GsonBuilder()
                .setLenient()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();
    }

    public static Gson createGsonWithDateFormat() {
        return new GsonBuilder()
                .setLenient()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .setDateFormat("yyyy-MM-dd'T'HH:mm.SZ'Z'")
                .create();
    }

    public static Gson createGsonWithGmtDate() {
        // Only the pattern string of this formatter reaches Gson, giving dates written as
        // year-month-day and hours, minutes and seconds.
        org.apache.commons.lang3.time.FastDateFormat df = org.apache.commons.lang3.time.FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT"), Locale.US);
        return new GsonBuilder()
                .setLenient()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .setDateFormat(df.getPattern())
                .create();
    }

    public static Gson createGsonExcludingUpdated() {
        return new GsonBuilder()
                .setLenient()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // getName gives the Java field name, not the JSON key, so this skips only
                        // fields declared with the exact name Updated, in any class.
                        return "Updated".equals(f.getName());
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();
    }

    public static Map<String, String> bytesToStringMap(final byte[] json) {
        // The bytes are decoded with the platform default charset.
        return jsonToStringMap(new String(json));
    }

    public static Map<String, String> jsonToStringMap(final String json) {
        Type stringStringMap = new TypeToken<HashMap<String, String>>(){}.getType();
        // Gson returns null rather than an empty map for null or empty input.
        return new Gson().fromJson(json, stringStringMap);
    }

    public static void sendSuicideBroadcast(Context context) {
        // Sends an implicit broadcast with an app-defined action; any receiver is registered
        // elsewhere.
        Intent suicideCommand = new Intent();
        suicideCommand.setAction("me.welretor.suicide");
        context.sendBroadcast(suicideCommand);
    }

    /**
     * When given an Activity, it is finished with RESULT_OK before the broadcast goes out and
     * onboarding is started with CLEAR_TOP.
     */
    public static void restartToOnboarding(Context context) {
        if (context instanceof Activity) {
            Activity currentActivity = (Activity) context;
            currentActivity.setResult(Activity.RESULT_OK);
            currentActivity.finish();
        }
        sendSuicideBroadcast(context);
        Intent intent = OnBoardingFlowActivity.createIntent(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void restartApp() {
        Context context = WelreTorApplication.getInstance().getBaseContext();
        clearAppData(context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent starts a fresh task clearing the old one, and the process is then
        // killed so no in-memory state survives the wipe.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @SuppressLint("ApplySharedPref")
    public static void clearAppData(Context context) {

        // Preferences are reset through their own helper before the files underneath are deleted.
        DdSharedPreferences.reset(context);

        File cacheDirectory = context.getCacheDir();
        // The parent of the cache directory is the app's private data directory; every entry in it
        // except lib is passed to deleteRecursively, including the cache directory itself.
        File applicationDirectory = new File(cacheDirectory.getParent());

        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteRecursively(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    /**
     * Walks directories and deletes files, but never calls delete on a directory, so folders
     * remain. Returns true only if every file deletion succeeded; null input returns true.
     */
    private static boolean deleteRecursively(File file) {
        boolean deletedAll = true;

        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (String aChildren : children) {
                    // The recursive call comes first so a failure earlier does not short-circuit
                    // the remaining children.
                    deletedAll = deleteRecursively(new File(file, aChildren)) && deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }
        return deletedAll;
    }

    /**
     * @param context the context
     * @param value   the english language equivalent of the expected localized string.
     * @return the translated string value
     */

    public static String getLocalizedString(Context context, String value) {
        // Turns the English text into a resource name by replacing spaces with underscores and
        // lowercasing, e.g. "Sign In" becomes sign_in; an id of 0 means no such string exists and
        // the input is returned unchanged.
        int key = context.getResources().getIdentifier(org.apache.commons.lang3.StringUtils.lowerCase(value.replace(" ", "_")), "string", context.getPackageName());

        String translation = value;
        if (key > 0) {
            try {
                translation = context.getString(key);
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage(), e);
            }
        }

        return translation;
    }

    public static void startMainTab(Context context) {
        Intent intent = MainTabActivity.newIntent(context, null);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void resetServices() {
        DataDumpUpdater.refreshDataDump(null);
        SyncService.sync(null);
        ExhibitorDataSync.syncExhibitorDataIfEnabled();
        UserListRefresher.refresh();
        CurrentUserUpdater.updateCurrentUserIfDue();
        EventConfigUpdater.updateEventConfigIfDue();
    }

    public static boolean hasFavoritesTab(Context context) {
        // The context argument is not used; the config is loaded through the application instance.
        // True as soon as any tab's micro-app request has the favorites feature type.
        List<NavTab> tabs = CloudConfigFileManager.loadConfig(WelreTorApplication.getInstance()).getConfiguration().getNavTabs();
        for (NavTab navTab : tabs) {
            if (navTab.getMicroAppRequest().getFeatureType() == FeatureType.FAVORITES) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether the user is a guest: guests get the profile filler when registration is
     * enabled and the guest-mode alert otherwise, while other users get nothing shown.
     */
    public static boolean startProfileFillerIfNeeded(final Context context) {
        boolean guestUser = AppPreferences.isGuestUser(context);
        boolean registrationEnabled = CloudConfigFileManager.isFlagEnabled(context, ConfigKey.REGISTRATION_ENABLED);
        if (guestUser && registrationEnabled) {
            context.startActivity(ProfileFillerActivity.createIntent(context));
        } else if (guestUser && !registrationEnabled){
            new GuestModeAlertBuilder(context).show();
        }

        return guestUser;
    }

    /**
     * Keeps only the first word of each name, joined by a space, then derives initials, e.g. "ab
     * cd" and "ef gh" become "ab ef" and then "AE". A null name is skipped.
     */
    public static String buildInitials(final String firstName, final String lastName) {
        final StringBuilder builder = new StringBuilder();
        if (null != firstName) {
            final String[] split = WHITESPACE_PATTERN.split(firstName.trim());
            builder.append(split[0]); // first token is all we need if there are multiple tokens
        }

        if (null != lastName) {
            if (0 != builder.length()) {
                builder.append(" ");
            }
            final String[] split = WHITESPACE_PATTERN.split(lastName.trim());
            builder.append(split[0]); // first token is all we need if there are multiple tokens
        }

        return toInitials(builder.toString());
    }

    /**
     * Strips non-alphanumerics, splits on whitespace and takes the first character of at most two
     * non-empty words, uppercased, e.g. "o'neil ray smith" gives "OR". Null yields "" and is not
     * cached.
     */
    public static String toInitials(final String fullName) {
        String initials = "";
        if (fullName != null) {
            // The cache key is the raw input, so "ab" and " ab" are cached separately even though
            // both give the same result.
            String initialsFromCache = initialsCache.get(fullName);
            if (initialsFromCache != null) {
                return initialsFromCache;
            }

            final String trimmedName = fullName.trim();

            final String safeName = NON_ALNUM_PATTERN.matcher(trimmedName).replaceAll("");
            final String[] tokens = WHITESPACE_PATTERN.split(safeName);
            for (int i = 0, charsMapped = 0; i < tokens.length && charsMapped < 2; i++) {
                // Stripping can leave leading whitespace, e.g. "- ab" becomes " ab" and splits
                // into "" and "ab", so empty words are skipped without counting.
                if (tokens[i].isEmpty()) {
                    continue;
                }
                initials += Character.toString(tokens[i].charAt(0));
                charsMapped++;
            }
        }

        // Uppercasing uses the default locale at the time of the first call, and that result is
        // what the cache keeps.
        String toUpperCase = initials.toUpperCase(Locale.getDefault());

        if (fullName != null) {
            initialsCache.put(fullName, toUpperCase);
        }
        return toUpperCase;
    }


    public static String getDensityBucket(final Context context) {
        String bucket;
        // Any density not listed, including values between the listed ones, is reported as xhigh.
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW: // 120
                bucket = "low";
                break;
            case DisplayMetrics.DENSITY_MEDIUM: // 160
                bucket = "medium";
                break;
            case DisplayMetrics.DENSITY_TV: // 213
            case DisplayMetrics.DENSITY_HIGH: // 240
                bucket = "high";
                break;
            default:
                bucket = "xhigh";
        }

        return bucket;
    }

    public static String ensureHttpPrefix(final String url) {
        return url.startsWith("http://") || url.startsWith("https://")? url : "http://" + url;
    }

    public static boolean isOfflineMode(final Context context) {
        return OfflineModeManager.isOffline(context);
    }

    public static boolean isCurrentUser(final UserProfile userProfile, final Context context) {
        // Compares ids only; the profile's id and the current user must not be null.
        return userProfile.getId().equals(AppPreferences.getCurrentUser(context).getId());
    }

    public static boolean isCurrentUserId(final String userId, final Context context) {
        return userId.equals(AppPreferences.getCurrentUser(context).getId());
    }

    public static boolean hasCurrentUserId(final Context context) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(AppPreferences.getUserId(context));
    }

    public static String getTwitterUrl(final UserProfile userProfile) {
        return getTwitterUrl(userProfile.getTwitterName());
    }

    public static String getTwitterUrl(final String twitterName) {
        return "https://twitter.com/" + twitterName;
    }

    public static String getLinkedInUrl(final UserProfile userProfile) {
        return buildLinkedInUrl(userProfile.getLinkedInId());
    }

    public static String buildLinkedInUrl(final String linkedInId) {
        // Inserts the app's configured application id and then the member id into the profile URL.
        return String.format("https://www.linkedin.com/x/profile/%s/%s",
                WelreTorApplication.getInstance().getLinkedinApplicationId(),
                linkedInId);
    }

    public static boolean usesUsername(final Context context) {
        return context.getResources().getBoolean(R.bool.use_username);
    }

    /**
     * Integer.parseInt also throws NumberFormatException for null, so null, empty or malformed
     * input all give 0.
     */
    public static int parseIntOrZero(final String string) {
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            Logger.error("DD", e.getMessage(), e);
            return 0;
        }
    }

    public static int dpToPx(final Context context, final int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 3dp at
        // density 1.5 is 4.5 + 0.5 = 5 rather than 4.
        return (int) (dp * scale + 0.5f);
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static boolean isIdentityServiceAuthEnabled(final Context context) {
        return context.getResources().getBoolean(R.bool.identity_service_authentication);
    }

    public static boolean isAutomaticLoginEnabled(final Context context) {
        return context.getResources().getBoolean(R.bool.automatic_login_enabled);
    }

    public static String md5Hex(final String input) {
        // Null or empty input returns null without hashing.
        if (org.apache.commons.lang3.StringUtils.isEmpty(input)) {
            return null;
        }
        try {
            byte[] bytes;
            // MessageDigest keeps state between calls, so the shared instance is locked for the
            // whole digest; digest also resets it for the next caller.
            synchronized (md5Digest) {
                bytes = md5Digest.digest(input.getBytes("UTF-8"));
            }
            StringBuilder hex = new StringBuilder(32);
            // form a string representation of bytes
            for (byte b : bytes) {
                // Masking with 0xFF gives the unsigned value 0 to 255 and single digits are
                // left-padded, so each byte yields two characters and the result is 32, e.g. byte
                // 0x0A gives "0a".
                String hexString = Integer.toHexString(b & 0xFF);
                if (hexString.length() == 1) {
                    hex.append('0');
                }
                hex.append(hexString);
            }
            return hex.toString();
        } catch (UnsupportedEncodingException e) {
            Logger.logException("Problems converting string to md5 hash", e);
        }
        return null;
    }

    public static Intent createUrlIntent(Context context, String url) {
        return UrlFragmentActivity.newIntent(context, url);
    }

    public static Intent createWebsiteIntent(Context context, UrlRouter.UrlOptions options) {
        Intent intent;
        // JS SDK pages open in the legacy activity with only the URL in the ARGS extra; other
        // pages go through UrlFragmentActivity with the full options.
        if (options.jsSdk) {
            intent = new Intent(context, LegacyWebsiteFragmentActivity.class);
            intent.putExtra("ARGS", options.url);
        } else {
            intent = UrlFragmentActivity.newIntent(context, options);
        }
        return intent;
    }

    public static Uri getFileUri(Context context, File photoFile) {
        // FileProvider needs a provider declared under this package-based authority; the file must
        // sit in one of its configured paths.
        String authority = context.getPackageName() + ".fileprovider";
        return FileProvider.getUriForFile(context, authority, photoFile);
    }

    /**
     * Checks whether capacity is low or not
     * @param context the context
     * @return true if storage is low
     */
    public static boolean hasLowStorage(Context context) {
        // 200 × 2^20 = 209,715,200 bytes, compared with the usable space on the volume holding the
        // internal cache.
        long threshold = 200L * (1L << 20); // 200 Mb

        return context.getCacheDir().getUsableSpace() <= threshold;
    }

    public static boolean hasCurrentUserWebsite(final Context context) {
        return hasWebsite(AppPreferences.getCurrentUser(context));
    }

    public static boolean hasWebsite(final UserProfile currentUser) {
        return currentUser != null && !org.apache.commons.lang3.StringUtils.isEmpty(currentUser.getLinkedInId());
    }

    public static Activity getActivityFromView(final View view) {
        final Context context = view.getContext();
        if (context instanceof ContextWrapper) {
            Context currentContext = context;
            // Unwraps the chain of wrapped contexts until an Activity is found; returns null when
            // the chain ends without one.
            while (currentContext instanceof ContextWrapper) {
                if (currentContext instanceof Activity) {
                    return (Activity) currentContext;
                }
                currentContext = ((ContextWrapper) currentContext).getBaseContext();
            }
        }

        return null;
    }

    public static boolean canDirectMessage(final Context context, UserProfile user) {
        // The checks short-circuit in order, so user is only read when both switches are on, and
        // must be non-null then.
        return ImageUtils.isIdentityServiceAuthEnabled(context)
                && CloudConfigFileManager.isFlagEnabled(context, ConfigKey.ENABLE_DIRECT_MESSAGING)
            && user.isDirectMessagingEnabled();
    }

    public static int spToPx(final float sp, final Context context) {
        // The float result is truncated rather than rounded.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public static void clearWebViewFormData(Context context) {
        // Form data is cleared only below Android O; on newer versions nothing is done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            WebViewDatabase database = WebViewDatabase.getInstance(context);
            database.clearFormData();
        }
    }

}
