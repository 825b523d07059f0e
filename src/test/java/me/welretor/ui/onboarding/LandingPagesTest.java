/*
 * Robolectric tests of landing pages that an event sets in its configuration. toLandingPage adds a
 * LandingUrls setting to the server's first event and signs bob into that event, until
 * LandingPagesActivity opens. The first test checks that the downloaded patch file begins with the
 * base bundle, then calls the page's native dismiss and expects the main screen. The second test
 * uses a patch for another base and expects a toast and the main screen instead.
 */
package me.welretor.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.react.ReactRootView;
import com.google.gson.JsonObject;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The Summit's organizer adds a landing page (a patch of the base bundle); bob sees it after the event's download,
 * and the page's dismissLandingPage goes on to the main screen. A patch made for another base is skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class LandingPagesTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void theLandingPageShowsUntilItIsDismissed() throws Exception {
        // The URL holds the placeholders {platform} and {baseVersion}; the file looked up below
        // ends in "android.0.59.3", so the app fills them in before downloading.
        Activity landing = toLandingPage("welcome.{platform}.{baseVersion}.patch?module=Welcome");
        ReactRootView root = landing.findViewById(R.id.react_view);
        // The React instance manager is created asynchronously, so the test waits for it before
        // using the page.
        AppDriver.waitFor("the landing page to start", () -> root.getReactInstanceManager() != null);
        File bundle = landing.getFilesDir().listFiles((dir, name) -> name.endsWith("welcome.android.0.59.3.patch?module=Welcome"))[0];
        String base = IOUtils.toString(landing.getAssets().open("base.android.0.59.3.manifest.bundle"), StandardCharsets.UTF_8);
        String content = FileUtils.readFileToString(bundle, StandardCharsets.UTF_8);
        // The stored file must start with the whole base bundle from the assets and must register
        // the Welcome component.
        assertTrue(content.startsWith(base) && content.contains("AppRegistry.registerComponent('Welcome'"));

        // Calls the page's native dismissLandingPage directly, with true, as the page's own script
        // would.
        root.getReactInstanceManager().getCurrentReactContext().callNativeModule("DDBindings", "dismissLandingPage", true);
        app.finished(landing);
        assertEquals(MainTabActivity.class, app.next().getClass());
    }

    @Test
    public void aPageWhosePatchDoesNotApplyIsSkipped() {
        // The file name asks for base 0.58.0 while the app's asset is 0.59.3, so the page closes
        // at once with the not-found toast and the flow goes on to the main screen.
        Activity landing = toLandingPage("welcome.android.0.58.0.patch?module=Welcome");
        AppDriver.closes(landing);
        assertEquals(landing.getString(R.string.File_not_found), ShadowToast.getTextOfLatestToast());
        app.finished(landing);
        assertEquals(MainTabActivity.class, app.next().getClass());
    }

    /** The Summit gets the landing page; bob signs in and picks it. */
    private Activity toLandingPage(String bundle) {
        // Edits the first event's Configuration.Settings and writes it back with put, so bob's
        // event download includes the new setting.
        JsonObject summit = server.server().rows("Events").get(0);
        JsonObject setting = new JsonObject();
        setting.addProperty("Name", "LandingUrls");
        // "{base}" is a placeholder in the setting's value; the page above only loads once the app
        // resolves it and fetches the file.
        setting.addProperty("Value", "{base}/files/" + bundle);
        summit.getAsJsonObject("Configuration").getAsJsonArray("Settings").add(setting);
        server.server().put("Events", summit.toString());

        return app.toEvent("bob@example.com", "bob-pass", "StandIn Summit 2031", LandingPagesActivity.class);
    }
}
