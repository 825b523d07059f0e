/*
 * Runs a React Native extension inside the EXTENSIONS tab and calls the app's DDBindings module as
 * the extension's JavaScript would. The test checks the bundle file written to disk, then drives
 * tokens, the current user and event, local queries, sync, routing, metrics and logout through the
 * bridge, and checks each result against the app's state or the local server. The call helper
 * turns a callback-style module method into a blocking call that returns the callback's arguments.
 * A second test stops the server so the download fails and the error text appears.
 */
package me.welretor.reactsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.auth.SharedPrefCredentialStore;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.logout.LogoutActivity;
import me.welretor.ui.onboarding.IdentitySignInFlowTest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The EXTENSIONS tab downloads the seed's extension, appends it to the base bundle and starts it; the test
 * plays the extension's JavaScript, calling DDBindings through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
// the identity build (IdentitySignInFlowTest.IdentityBuild): the user holds the identity service's tokens
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class, IdentitySignInFlowTest.IdentityBuild.class},
        instrumentedPackages = "me.welretor.api.callback")
public class ExtensionTest {

    // The server rule is outer, so it starts before the app driver and stops after it.
    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void theExtensionRunsOnItsBundleAndUsesTheApp() throws Exception {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity guide = app.openTab(main, "Extensions");
        ReactRootView root = guide.findViewById(R.id.react_view);
        // The instance manager is set only once the extension has started.
        AppDriver.waitFor("the extension to start", () -> root.getReactInstanceManager() != null);
        // The downloaded bundle is found by its name suffix in the files dir; [0] fails the test
        // if it is missing.
        File bundle = guide.getFilesDir().listFiles((dir, name) -> name.endsWith("guide.android.0.59.3.manifest.bundle?module=Guide"))[0];
        String base = IOUtils.toString(guide.getAssets().open("base.android.0.59.3.manifest.bundle"), StandardCharsets.UTF_8);
        String content = FileUtils.readFileToString(bundle, StandardCharsets.UTF_8);
        // The file must hold the base bundle, a newline, and then the extension that registers the
        // Guide component.
        assertTrue(content.startsWith(base + "\n") && content.contains("AppRegistry.registerComponent('Guide'"));

        // Native module calls go through the running React context.
        ReactContext js = root.getReactInstanceManager().getCurrentReactContext();
        SharedPrefCredentialStore credentials = new SharedPrefCredentialStore(guide);
        String token = credentials.getCredentials().getAccessToken();
        // The callback's second argument carries the value under test.
        assertEquals(token, call(js, "requestAccessToken")[1]);
        Object refreshed = call(js, "refreshAccessToken")[1];
        // After a refresh the token must differ from the old one and be the one now in the store.
        assertTrue(!token.equals(refreshed) && refreshed.equals(credentials.getCredentials().getAccessToken()));
        assertEquals("Alice", ((ReadableMap) call(js, "getCurrentUser")[1]).toHashMap().get("FirstName"));
        assertEquals("StandIn Expo 2030", ((ReadableMap) call(js, "getCurrentEvent")[1]).toHashMap().get("Name"));
        // By the comment below, the last two numbers page through the results: 10 and 0 ask for
        // the first page.
        assertEquals("[{\"first_name\":\"Carol\"}]", call(js, "queryLocal", "user", List.of("first_name"),
                "company = ?", List.of("Acme Devices"), "first_name", 10, 0)[1]);
        // a page after the first: Dan (Hooli) is skipped, Eve (Globex) follows
        assertEquals("[{\"first_name\":\"Eve\"}]", call(js, "queryLocal", "user", List.of("first_name"),
                "company IN (?, ?)", List.of("Hooli", "Globex"), "first_name", 1, 1)[1]);
        // The sync callback passes no values; call turns that into an empty array, so its length
        // is 0.
        assertEquals(0, call(js, "triggerDataSync").length);

        Application context = ApplicationProvider.getApplicationContext();
        // An item route opens the item details, started on the application context.
        js.callNativeModule("DDBindings", "openURL", "dd://item/2002");
        assertEquals(ItemDetailsFragmentActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        js.callNativeModule("DDBindings", "logPageView", "guide", Map.of("event", "StandIn Expo 2030"));
        js.callNativeModule("DDBindings", "logOut");
        // Logging out opens the logout screen from the extension's screen.
        assertEquals(LogoutActivity.class, app.opens(guide).getClass());
        // The page view must reach the server's Metrics table under the "guide" name.
        AppDriver.waitFor("the page view on the server", () -> server.server().rows("Metrics").toString().contains("\"guide\""));
    }

    @Test
    public void aBundleThatCannotBeDownloadedShowsTheError() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        // The server is stopped before the tab opens, so the bundle download fails.
        server.server().stop();
        Activity guide = app.openTab(main, "Extensions");
        AppDriver.waitFor("the error", () -> AppDriver.shows(guide, guide.getString(R.string.Error_loading_plugin)));
    }

    /** Calls the DDBindings method with a JS callback last; returns the callback's arguments. */
    private static Object[] call(ReactContext js, String method, Object... args) {
        // The callback may run off the test thread, so the AtomicReference hands its values
        // across.
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // copyOf keeps the given arguments and adds one empty slot at the end for the callback.
        Object[] all = Arrays.copyOf(args, args.length + 1);
        // Null values become an empty array, so the wait below still ends.
        all[args.length] = (Callback) values -> answer.set(values == null ? new Object[0] : values);
        js.callNativeModule("DDBindings", method, all);
        AppDriver.waitFor(method, () -> answer.get() != null);
        return answer.get();
    }
}
