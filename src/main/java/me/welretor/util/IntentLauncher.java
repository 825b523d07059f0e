/*
 * Starts activities for attachments and other intents only after checking that some activity can
 * handle them; otherwise it shows a toast.
 */
package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import me.welretor.api.impl.deeplink.DeepLinkRouter;
import me.welretor.cache.offlinefile.DownloadFileUtils;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.phone.DownloadThenShowActivity;
import me.welretor.util.auth.AuthProvider;

public final class IntentLauncher {

    /**
     * For a downloaded file, DownloadFileUtils fills in viewIntent. Otherwise a non-empty URL
     * opens in DownloadThenShowActivity when authProvider trusts it, or through the deep-link
     * router when it does not. With no download and an empty URL, the bare ACTION_VIEW intent
     * reaches the check.
     */
    public static void openAttachment(Context context, AuthProvider authProvider, String url, long downloadId, boolean downloaded) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        if (downloaded) {
            DownloadFileUtils.openDownloadedFile(context, downloadId, viewIntent);
        } else if (!StringUtils.isEmpty(url)) {
            if (authProvider.isTrustedUrl(url)) {
                viewIntent = DownloadThenShowActivity.newIntent(context, url);
            } else {
                viewIntent = DeepLinkRouter.createIntent(url, context, null);
            }
        }
        IntentLauncher.startIfResolvable(context, viewIntent, R.string.action_cannot_be_handled);
    }

    /**
     * Shows errorResId as a long toast when ImageUtils.isIntentResolvable finds no activity for
     * the intent.
     */
    public static void startIfResolvable(Context context, Intent intent, int errorResId) {
        if (ImageUtils.isIntentResolvable(context, intent)) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, errorResId, Toast.LENGTH_LONG).show();
        }
    }
}
