package me.welretor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.IntentLauncher;
import me.welretor.util.IntentUtils;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Opens a URL in a native app, a browser or a PDF viewer
 */
public class UrlOpenerFragment extends BaseFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();

        // Without a "url" argument the screen reports failure and closes immediately.
        if (getArguments() == null || !getArguments().containsKey("url")) {
            Toast.makeText(activity, R.string.Unable_to_open_URL, Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
        Bundle args = getArguments();
        String url = args.getString("url");
        boolean useNative = args.getBoolean("useNativeApp");
        boolean useExternal = args.getBoolean("externalBrowser");
        // Stays false unless a PDF dialog is shown; the screen is then left open until the dialog
        // is dismissed.
        boolean keepOpen = false;
        if (org.apache.commons.lang3.StringUtils.isBlank(url)) {
            Toast.makeText(activity, R.string.Unable_to_open_URL, Toast.LENGTH_LONG).show();
        } else {
            keepOpen = openUrl(activity, this, url, useNative, useExternal);
        }
        if (!keepOpen) {
            // Leaves this screen right after handing the URL off, since it has no content of its
            // own.
            activity.onBackPressed();
        }
        setTitleResource(R.string.Opening_URL);
    }

    /**
     * Open a URL in the best handler
     *
     * @param activity  Activity used to open the url
     * @param useNative Whether to attempt to use a native app
     * @return Whether a PDF viewer dialog was shown
     */
    public static boolean openUrl(Activity activity, androidx.fragment.app.Fragment fragment, final String url, boolean useNative, boolean useExternal) {
        Intent i = null;
        if (useNative) {
            Uri nativeAppUri = Uri.parse(url);
            i = resolveViewIntent(activity, nativeAppUri);
        }
        if (i != null) {
            activity.startActivity(i);
            // A native handler was found, so browser and PDF handling are skipped.
            return false;
        }

        // Any URL containing ".pdf" anywhere, including in a query string, goes to the in-app PDF
        // viewer.
        if (url.contains(".pdf")) {
          PdfViewerDialogFragment.Companion.show(fragment.getFragmentManager(), url);
          return true;
        }

        if (useExternal) {
            launchExternalViewer(activity, url);
        } else {
            openCustomTab(activity, Uri.parse(url));
        }

        return false;
    }

    /**
     * Create an intent to view the given URI. If multiple apps are registered to handle the URI, a generic view intent is used, otherwise a
     * direct intent is used.
     *
     * @param activity {@link Activity} used to query for apps
     * @param uri      URI to view
     * @return Intent to view the given URI, or null if it cannot be resolved
     */
    public static Intent resolveViewIntent(Activity activity, Uri uri) {
        List<Intent> queriedIntents = IntentUtils.queryViewIntents(activity, uri);
        if (queriedIntents.isEmpty()) {
            return null;
        } else if (queriedIntents.size() == 1) {
            Intent directIntent = queriedIntents.get(0);
            directIntent.setData(uri);
            return directIntent;
        } else {
            return ImageUtils.createViewIntent(uri.toString());
        }
    }

    /**
     * Use usual web browser to open the url
     *
     * @param activity Activity used to launch the intent
     * @param url      Url to open in browser
     */
    private static void launchExternalViewer(Activity activity, String url) {
        Intent intent = ImageUtils.createViewIntent(url);
        String defaultPackage = IntentUtils.getPreferredPackage(activity);
        // Without a preferred package the intent stays generic and the system picks the handler.
        if (defaultPackage != null) {
            intent.setPackage(defaultPackage);
        }
        IntentLauncher.startIfResolvable(activity, intent, R.string.action_cannot_be_handled);
    }

    /**
     * Open a URL using CustomTabsIntent
     *
     * @param activity Activity used to launch the intent
     * @param uri      URI to open
     */
    public static void openCustomTab(Activity activity, Uri uri) {
        Bitmap backIcon = UiUtils.drawableToBitmap(activity, R.drawable.ic_arrow_back_white_24dp);
        androidx.browser.customtabs.CustomTabsIntent customTabsIntent = new androidx.browser.customtabs.CustomTabsIntent.Builder()
                .setToolbarColor(UiUtils.getActionBarColor((Context) activity))
                .setCloseButtonIcon(backIcon)
                .setShowTitle(true)
                .build();
        String customTabsPackage = IntentUtils.getCustomTabsPackage(activity);
        // With no custom tabs provider, or if its launch fails, a plain view intent is tried
        // instead.
        if (customTabsPackage != null) {
            customTabsIntent.intent.setPackage(customTabsPackage);
            try {
                customTabsIntent.launchUrl(activity, uri);
            } catch (ActivityNotFoundException e) {
                showOpenFailure(activity, uri);
            }
        } else {
            showOpenFailure(activity, uri);
        }
    }

    /**
     * Try a plain view intent, showing an error if nothing can handle the URI
     */
    private static void showOpenFailure(Activity activity, Uri uri) {
        Intent viewIntent = ImageUtils.createViewIntent(uri.toString());
        IntentLauncher.startIfResolvable(activity, viewIntent, R.string.Unable_to_open_URL);
    }

    @Override
    public void onResume() {
      super.onResume();
      // Registered only while resumed, so a dismissal arriving while paused is not delivered.
      org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
      super.onPause();
      org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onPDFViewerDialogDismissal(PdfViewerDialogFragment.PdfDismissedEvent event) {
      Activity activity = getActivity();
      // Closing the PDF dialog also closes this screen, matching the keepOpen contract of openUrl.
      activity.onBackPressed();
    }
}
