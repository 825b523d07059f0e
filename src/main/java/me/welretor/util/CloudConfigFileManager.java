/*
 * Stores server configuration name-value pairs in a preferences file for the current session and
 * reads them back as strings and flags. As a job service it downloads a config zip into the
 * private file assets.zip and reports progress to a ResultReceiver. It then extracts nav tab and
 * topic item icons from the zip into private files whose names depend on screen density.
 * hasImageFile and loadImage later find those files by resolving the same names. A session must
 * exist wherever getPrefsName or cacheImages read it.
 */
package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;

import androidx.core.app.JobIntentService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import me.welretor.AppConstants;
import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.bottombar.TabConfig.IconType;
import me.welretor.config.ConfigKey;
import me.welretor.image.BitmapDecoder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.AppBundle;
import me.welretor.model.NameValuePair;
import me.welretor.model.NavTab;
import me.welretor.model.TopicItem;
import me.welretor.util.prefs.DdSharedPreferences;

import org.apache.commons.lang3.StringUtils;

public class CloudConfigFileManager extends JobIntentService {

    /**
     * Matches a full 8-4-4-4-12 hexadecimal UUID in either case. getIconType tests it against the
     * part of a file name before '@'.
     */
    private static final Pattern UUID_PATTERN = Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    public enum ImageKind {
        GRID,
        UPDATE,
        ICON
    }

    /**
     * Writes the pairs, then may switch on the activity feed; the result is always true.
     */
    public static boolean applyConfig(AppBundle bundle, Context ctx) {
        storeConfigPreferences(bundle, ctx);
        enableActivityFeedIfNeeded(bundle, ctx);
        return true;
    }

    public static void storeConfigPreferences(AppBundle bundle, Context ctx) {
        SharedPreferences configPrefs = DdSharedPreferences.getPrefs(ctx,
                getPrefsName(ctx));
        SharedPreferences.Editor e = configPrefs.edit();

        for (NameValuePair nvp : bundle.getConfiguration().getNameValuePairs()) {
            // Keys are lowercased with Locale.US, and getConfigValue lowercases the same way, so
            // lookups match whatever case the server sent. If two names lower to the same key, the
            // later value wins.
            e.putString(nvp.getName().toLowerCase(Locale.US), nvp.getValue());
        }

        // apply() commits in memory at once and writes to disk asynchronously.
        e.apply();
    }

    public static void clearPreferences(Context ctx) {
        PreferenceCleaner.clearSharedPreferences(ctx, getPrefsName(ctx));
    }

    public static void enableActivityFeedIfNeeded(AppBundle bundle, Context ctx) {
        for (NavTab navTab : bundle.getConfiguration().getNavTabs()) {
            // A tab whose URL contains "activityfeed" in any case turns the feed on; nothing here
            // turns it off.
            if (navTab.getUrl().toLowerCase(Locale.US).contains("activityfeed")) {
                AppPreferences.setActivityFeed(ctx, true);
            }
        }
    }

    /**
     * Returns the session bundle held by SessionHolder; it may be null.
     */
    public static AppBundle loadConfig(Context ctx) {
        return SessionHolder.getInstance(ctx).getSession();
    }

    public static List<NavTab> getVisibleItems(Context context) {
        AppBundle bundle = loadConfig(context);

        // Null is returned when there is no session or no configuration.
        if (bundle != null && bundle.getConfiguration() != null) {
            List<NavTab> tabs = bundle.getConfiguration().getNavTabs();

            // adjust visible items list
            if (!AppPreferences.isExhibitor(context)) {
                // remove leads tab, if user is not an exhibitor
                NavTab leadsTab = NavTab.findLeadsTab(tabs);
                if (leadsTab != null) {
                    // The tab is removed from the list returned by getNavTabs itself.
                    tabs.remove(leadsTab);
                }
            }
            return tabs;
        }

        return null;
    }

    public static String getConfigValue(Context ctx, ConfigKey key) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(ctx,
                getPrefsName(ctx));
        // A missing key gives "", which isFlagEnabled treats as false and getBooleanOrDefault
        // treats as the default.
        return prefs.getString(key.getConfigKey().toLowerCase(Locale.US), "");
    }

    public static boolean isFlagEnabled(Context ctx, ConfigKey key) {
        // With analytics enabled, this key reports true regardless of the stored value.
        if (AppConstants.analyticsEnabled && key == ConfigKey.DISABLE_BEACON_MESSAGE) {
            return true;
        }

        String value = getConfigValue(ctx, key);
        // Only a case-insensitive "true" counts; "1" or "yes" give false.
        return "true".equalsIgnoreCase(value);
    }

    public static boolean getBooleanOrDefault(Context ctx, ConfigKey key, boolean defaultVal) {
        String value = getConfigValue(ctx, key);
        // Empty or whitespace gives the default; otherwise "TRUE" gives true and "no" gives false.
        return StringUtils.isBlank(value) ? defaultVal : "true".equalsIgnoreCase(value);
    }

    public static boolean hasImageFile(String imageUrl, Context ctx, ImageKind kind) {
        String imgName = resolveImageFileName(ctx, kind, imageUrl);
        // A URL with no resolvable name gives false without touching storage.
        return imgName != null && ctx.getFileStreamPath(imgName).exists();
    }

    public static Bitmap loadImage(String imageUrl, Context ctx, ImageKind kind)
            throws IOException, NullPointerException {
        if (!hasImageFile(imageUrl, ctx, kind)) {
            return null;
        }

        String fileName = resolveImageFileName(ctx, kind, imageUrl);
        if (fileName == null) {
            return null;
        }
        // The file is read from the app's private files directory, where saveBitmap writes it.
        FileInputStream imageStream = new FileInputStream(ctx.getFileStreamPath(fileName));
        Bitmap bMap = BitmapDecoder.decodeBounded(imageStream);
        imageStream.close();

        return bMap;
    }

    public static String resolveImageFileName(Context ctx, ImageKind kind, String url) {
        if (url == null) {
            return null;
        }
        String imgName = null;

        int dpi = ctx.getResources().getDisplayMetrics().densityDpi;
        // Densities not listed, including those above extra-extra-high, take the default branch
        // and behave like extra-high.
        switch (dpi) {
            case DisplayMetrics.DENSITY_LOW:
                // On low density every kind, ICON included, gets the plain ".png" name.
                if (!url.contains(".")) {
                    imgName = url + ".png";
                }
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                // On medium density, ICON gets no name while GRID and UPDATE get ".png".
                if (!url.contains(".") && !kind.equals(ImageKind.ICON)) {
                    imgName = url + ".png";
                }
                break;
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                // On TV and high density, ICON gets no name.
                if (!url.contains(".")) {
                    if (kind.equals(ImageKind.GRID)) {
                        imgName = url + ".png";
                    } else if (kind.equals(ImageKind.UPDATE)) {
                        imgName = url + "@40px.png";
                    }
                }

                break;

            case DisplayMetrics.DENSITY_XHIGH:
            case DisplayMetrics.DENSITY_XXHIGH:
            default:
                if (!url.contains(".")) {
                    if (kind.equals(ImageKind.GRID)) {
                        imgName = url + "@2x.png";
                    } else if (kind.equals(ImageKind.UPDATE)) {
                        imgName = url + "@40px.png";
                    }
                }
        }

        return imgName;
    }

    /**
     * Enqueues the download of the config zip and the copying of its images
     */
    public static void enqueueWork(Context context, Intent work) {
        // Every enqueue uses the same job id from resources, so JobIntentService runs this class's
        // work items one after another.
        enqueueWork(context, CloudConfigFileManager.class, R.id.job_id_cloud_config_file_manager, work);
    }

    /**
     * Downloads the cloud config assets zip, caches its images and reports progress to the receiver
     */
    @Override
    protected void onHandleWork(Intent intent) {
        // The zip URL and receiver come from extras; an "Authorization" extra, if present, is sent
        // as a request header.
        String assetUrl = intent.getStringExtra("ZIPURL");
        ResultReceiver receiver = intent.getParcelableExtra("CloudConfigReceiver");

        HttpURLConnection connection = null;
        try {
            URL url = new URL(assetUrl);
            connection = (HttpURLConnection) url.openConnection();

            if (intent.hasExtra("Authorization")) {
                connection.setRequestProperty("Authorization",  intent.getStringExtra("Authorization"));
            }

            connection.connect();

            int lengthOfFile = connection.getContentLength();

            InputStream input = connection.getInputStream();

            // Each run overwrites assets.zip.
            OutputStream output = openFileOutput("assets.zip", MODE_PRIVATE);

            byte data[] = new byte[1024];

            long total = 0;

            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                Bundle resultData = new Bundle();
                // Percent of the reported length: 512 of 2048 bytes gives 25.
                resultData.putInt("progress", (int) (total * 100 / lengthOfFile));
                // Code 1 carries progress after each chunk read.
                if (receiver != null) receiver.send(1, resultData);

                // writing data to file
                output.write(data, 0, count);
            }

            output.flush();
            // closing streams
            output.close();
            input.close();
            // Images are extracted only after the whole body is written and the streams are
            // closed.
            cacheImages();
        } catch (Exception e) {
            // Any failure is logged and not rethrown, so the job ends normally.
            Logger.log("DD", "" + e.getLocalizedMessage());
        } finally {
            // After disconnecting, the receiver gets code 3 whether the download succeeded or not.
            if (connection != null) connection.disconnect();
        }

        // done
        if (receiver != null) receiver.send(3, Bundle.EMPTY);
    }

    private static synchronized String getPrefsName(Context ctx) {
        // A session id of 42 gives "config_prefs_42", so each session keeps its own preferences
        // file.
        return String.format("config_prefs_%s", SessionHolder.getInstance(ctx).getSession().getId());
    }

    private void cacheImages() throws IOException {
        // Opens the zip that onHandleWork just wrote.
        ZipFile file = new ZipFile(getFileStreamPath("assets.zip"));

        AppBundle bundle = SessionHolder.getInstance(this).getSession();
        if (bundle != null) {
            List<NavTab> navTabs = bundle.getConfiguration().getNavTabs();
            // One size bounds both width and height when decoding.
            final int maxSize = (int) getResources().getDimensionPixelSize(R.dimen.v3_navigation_drawer_image_size);
            final int reqWidth = maxSize, reqHeight = maxSize;

            InputStream in = null;
            Bitmap b;
            String iconUrl = null;
            for (NavTab navTab : navTabs) {
                if (navTab.getIcon() != null) {
                    // The zip entry is looked up under the resolved file name, and the bitmap is
                    // saved under the same name.
                    iconUrl = resolveImageFileName(this, ImageKind.GRID, navTab.getIcon());
                    if (StringUtils.isEmpty(iconUrl)) {
                        continue;
                    }

                    try {
                        // The icon type is set before the entry is read, so it is recorded even if
                        // decoding fails.
                        navTab.setIconType(getIconType(iconUrl));
                        in = file.getInputStream(file.getEntry(iconUrl));
                        b = BitmapDecoder.decodeSampled(in, reqWidth, reqHeight);
                        // Saved under the GRID name, so hasImageFile and loadImage with GRID find
                        // it.
                        saveBitmap(iconUrl, b);
                    } catch (Exception e) {
                        Logger.error("Problems downloading/writing image to file " + iconUrl, e);
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException e) {
                            Logger.error("Problems closing input stream for " + iconUrl, e);
                        }
                    }
                }
            }

            bundle.getConfiguration().setNavTabs(navTabs);
            // Saving bundle again with updated icon type
            AppPreferences.saveAppBundle(WelreTorApplication.getInstance(), bundle);

            for (TopicItem updateItem : bundle.getConfiguration().getTopicItems()) {
                try {
                    // Topic item icons use the UPDATE naming, for example "@40px.png" on high
                    // density and above.
                    iconUrl = resolveImageFileName(this, ImageKind.UPDATE, updateItem.getIcon());
                    // Update items with no resolvable image file name are skipped.
                    if (iconUrl == null)
                        continue;

                    in = file.getInputStream(file.getEntry(iconUrl));
                    b = BitmapDecoder.decodeSampled(in, reqWidth, reqHeight);
                    saveBitmap(iconUrl, b);
                } catch (Exception e) {
                    Logger.error("Problems downloading/writing image to file " + iconUrl, e);
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        Logger.error("Problems closing input stream for " + iconUrl, e);
                    }
                }
            }
        }
        file.close();
    }

    private IconType getIconType(String iconUrl) {
        IconType iconType = IconType.DD_ICON;
        int fileStart = iconUrl.indexOf("@");
        if (fileStart > 0) {
            String customerId = iconUrl.substring(0, fileStart);

            if (UUID_PATTERN.matcher(customerId).matches()) {
                iconType = IconType.CUSTOMER_ICON;
            }
        }
        return iconType;
    }

    private void saveBitmap(String imageUrl, Bitmap b) throws IOException {
        OutputStream out = openFileOutput(imageUrl, MODE_PRIVATE);
        // PNG is lossless, so the quality argument has no effect.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
