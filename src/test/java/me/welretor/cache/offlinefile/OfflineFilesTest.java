/*
 * Drives onboarding with AppDriver, choosing the offline-file download option on the way to the
 * main screen. It then polls the database until the file row named "Event guide" has its
 * downloaded flag set to 1. RuleChain makes the server rule the outer one, so the server is up
 * before AppDriver starts the app and stays up until AppDriver has finished. Job scheduling,
 * result receivers and the download manager run through the shadows listed in @Config.
 */
package me.welretor.cache.offlinefile;

import androidx.test.core.app.ApplicationProvider;

import me.welretor.AppDriver;
import me.welretor.DownloadManagerStandIn;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.db.dao.DatabaseHelper;
import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.Cursor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Allowing offline files during onboarding downloads the event's files and marks them downloaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class, DownloadManagerStandIn.class})
public class OfflineFilesTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void allowingOfflineFilesDownloadsTheEventsFiles() {
        // The extra view id is the control tapped during onboarding; here it enables offline file
        // downloads.
        app.toMainScreen(AppDriver.EMAIL, "alice-pass", R.id.offline_file_download_enable);

        AppDriver.waitFor("the event guide downloaded", () -> downloaded("Event guide") == 1);
    }

    private static int downloaded(String name) {
        try (Cursor cursor = DatabaseHelper.getInstance(ApplicationProvider.getApplicationContext()).getReadableDb()
                .rawQuery("SELECT file_is_downloaded FROM file WHERE file_name = ?", new String[] {name})) {
            // Returns -1 when no row matches, so the wait keeps polling while the file list is not
            // stored yet (-1 is never 1) instead of failing on an empty cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }
}
