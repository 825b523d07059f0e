/*
 * Checks the PDF flow: a session's file link leads to DownloadThenShowActivity, which downloads
 * the file through DownloadManager and then starts a view intent that resolves to a registered
 * viewer. The @Before method registers that viewer with the shadow package manager before every
 * test. tapChecklist opens a session and taps its file, and viewed checks the download activity's
 * outcome: the view intent, the downloaded bytes and the first request header. Alice's download
 * carries no header, while bob's download on his proxied event carries a Bearer token.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import me.welretor.AppDriver;
import me.welretor.DownloadManagerStandIn;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.phone.DownloadThenShowActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * A session's PDF file, on a device with a PDF viewer: the app downloads it (DownloadThenShowActivity)
 * from the stand-in server and hands it to the viewer. Where the event's assets are proxied (bob's
 * Summit), the download carries the user's token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class, DownloadManagerStandIn.class})
public class PdfFileTest {

    // No such app exists on the device; the component is known only because the @Before method
    // registers it with the shadow package manager.
    private static final ComponentName VIEWER = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Before
    public void aPdfViewerIsInstalled() {
        // Implicit ACTION_VIEW intents started by an app match only filters that carry
        // CATEGORY_DEFAULT, so the filter needs that category as well as the MIME type.
        IntentFilter pdf = IntentFilter.create(Intent.ACTION_VIEW, "application/pdf");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity is added before its intent filter, so the filter has an activity to attach
        // to.
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).addActivityIfNotPresent(VIEWER);
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).addIntentFilterForActivity(VIEWER, pdf);
    }

    @Test
    public void thePdfSheetOpensTheFileInTheViewer() throws Exception {
        // The variable url holds the screen that opens after the file is tapped: the sheet that
        // offers a PDF app or the browser.
        Activity url = app.opens(tapChecklist(app.toMainScreen(AppDriver.EMAIL, "alice-pass")));
        AppDriver.waitFor("the PDF sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // a viewer is installed: no offer to install one
        assertEquals(List.of("Open with a PDF app", "Open in the browser"), AppDriver.texts(sheet));
        AppDriver.clickText(sheet, "Open with a PDF app");

        // The download for alice's event carries no request header, so viewed returns null.
        assertNull(viewed(app.opens(url)));
    }

    @Test
    public void aProxiedEventsFileIsDownloadedWithTheUsersToken() throws Exception {
        // Bob's event StandIn Summit 2031 is the one whose assets are proxied.
        Activity details = tapChecklist((MainTabActivity) app.toEvent("bob@example.com", "bob-pass", "StandIn Summit 2031", MainTabActivity.class));

        Pair<String, String> auth = viewed(app.opens(details));
        assertEquals("Authorization", auth.first);
        // Only the Bearer prefix is checked; the token value itself is not compared.
        assertTrue(auth.second.startsWith("Bearer "));
    }

    private Activity tapChecklist(MainTabActivity main) {
        View content = main.findViewById(R.id.root_container);
        AppDriver.waitFor("the sessions", () -> AppDriver.texts(content).contains("Building Offline-First Apps"));
        AppDriver.clickText(content, "Building Offline-First Apps");
        Activity details = app.opens(main);
        AppDriver.waitFor("the session's file", () -> AppDriver.shows(details, "Offline-first checklist"));
        AppDriver.clickText(details.getWindow().getDecorView(), "Offline-first checklist");
        return details;
    }

    /** The download screen fetches the PDF and hands it to the viewer; returns the download's auth header. */
    private static Pair<String, String> viewed(Activity download) throws Exception {
        assertEquals(DownloadThenShowActivity.class, download.getClass());
        // AppDriver.closes runs the download screen until it is done, after which its last started
        // intent is the hand-off to the viewer.
        AppDriver.closes(download);
        Intent view = shadowOf(download).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // Resolving the intent with flags 0 must pick the viewer registered in the @Before method.
        assertEquals(VIEWER.getClassName(), download.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        DownloadManager manager = (DownloadManager) download.getSystemService(Activity.DOWNLOAD_SERVICE);
        // The view intent's data URI ends in the download id; ContentUris.parseId reads that id
        // back, and the id finds the request in the shadow DownloadManager.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(((ShadowDownloadManager) Shadow.extract(manager)).getRequest(ContentUris.parseId(view.getData())));
        // A PDF file begins with the %PDF- header, so these leading bytes show the downloaded file
        // is the PDF itself.
        assertTrue(new String(Files.readAllBytes(Paths.get(request.getDestination().getPath()))).startsWith("%PDF-1.4"));
        // Returns only the first request header, or null when the download sent none.
        return request.getRequestHeaders().isEmpty() ? null : request.getRequestHeaders().get(0);
    }
}
