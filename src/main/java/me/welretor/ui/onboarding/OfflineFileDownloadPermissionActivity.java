/*
 * Asks whether files may be downloaded for offline use. Either button disables both buttons, marks
 * the screen as seen, stores the choice and finishes with RESULT_OK, so the choice lives in
 * preferences rather than in the result code. Enabling also queues downloads, but only when the
 * remote config flag is on. Back behaves like cancel. The session tracker is told of foreground on
 * every resume and of background on stop only in release builds.
 */
package me.welretor.ui.onboarding;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.welretor.AppPreferences;
import me.welretor.activity.SessionTimeoutActivity;
import me.welretor.analytics.SessionTracker;
import me.welretor.cache.offlinefile.DownloadFileService;
import me.welretor.config.ConfigKey;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.ColoredButton;

public class OfflineFileDownloadPermissionActivity extends SessionTimeoutActivity {

    protected SessionTracker sessionTracker;
    @BindView(R.id.offline_file_download_cancel)
    Button mDownloadCancelButton;
    @BindView(R.id.offline_file_download_enable)
    ColoredButton mDownloadEnableButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionTracker = SessionTracker.getInstance(this);
        setContentView(R.layout.offline_file_download_permission);
        ButterKnife.bind(this);
        // Sets the enable button's typeface to the normal style.
        mDownloadEnableButton.setTypeFace(Typeface.create(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL));
        mDownloadEnableButton.configure(getString(R.string.offline_files_download_now),
                UiUtils.getActionBarColor((Context) this),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Enabling goes through shouldRedirectToLogin, which stores consent and
                        // may queue downloads.
                        shouldRedirectToLogin();
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (ImageUtils.isReleaseBuild()) {
            // Outside release builds, stopping never reports background, while resume still
            // reports foreground.
            sessionTracker.onBackground();
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as declining, so offline downloads are stored as not allowed.
        cancelFileDownload();
    }

    @Override
    protected void onResume() {
        super.onResume();

        sessionTracker.onForeground();
    }

    private void shouldRedirectToLogin() {
        // Both buttons are disabled first, so a second tap cannot run either path again before the
        // finish takes effect.
        mDownloadCancelButton.setEnabled(false);
        mDownloadEnableButton.setEnabled(false);
        AppPreferences.setSeenOfflineDownloadScreen(this, true);
        AppPreferences.setAllowOfflineDownloads(this, true);
            // A missing flag counts as false, which stores consent without queuing any downloads.
            if (CloudConfigFileManager.getBooleanOrDefault(this, ConfigKey.ENABLE_OFFLINE_FILES_DOWNLOAD, false)){
                DownloadFileService.enqueueDownloads(OfflineFileDownloadPermissionActivity.this);
            }
        // Both paths return RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.offline_file_download_cancel)
    void cancelFileDownload() {
        mDownloadCancelButton.setEnabled(false);
        mDownloadEnableButton.setEnabled(false);
        AppPreferences.setSeenOfflineDownloadScreen(this, true);
        AppPreferences.setAllowOfflineDownloads(this, false);
        setResult(RESULT_OK);
        finish();
    }
}
