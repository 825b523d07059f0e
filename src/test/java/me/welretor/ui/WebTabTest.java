/*
 * Drives the app through AppDriver, against the server that StandInServerRule runs, to check two
 * kinds of tab. The Website tab either shows a toast and finishes when no activity handles http
 * pages, or starts a VIEW intent for the page. The Live tab shows a web view that exposes an
 * AndroidSignApi JavaScript interface. Tests reach that page through page(), which waits until the
 * interface is registered. Reflection stands in for device behaviour that Robolectric does not
 * provide.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.phone.MicroAppErrorFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The WEB tab hands its page to the browser and leaves its own screen; without a browser it says so.
 * A micro-app page (jssdk) runs in the app's web view, which signs the page's API calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class WebTabTest {

    // This is the outer rule of the chain, so the server is up before the app driver starts and is
    // torn down after it.
    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void theWebTabOpensItsPageInTheBrowserOrSaysItCannot() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity web = app.openTab(main, "Website");
        // No activity resolves http pages yet, so the tab toasts and finishes instead of starting
        // anything.
        assertEquals(main.getString(R.string.Unable_to_open_URL), ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());

        // The same tab starts a VIEW intent for a page on the local server only once a browser is
        // registered.
        installBrowser(main);
        web = app.openTab(main, "Website");
        Intent page = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("http://localhost:"));
    }

    @Test
    public void aMicroAppPageGetsSignedApiCallsAndABadLinkOpensTheErrorPage() throws Exception {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity live = app.openTab(main, "Live");
        WebView page = page(live);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/pages/live"));

        // the page's script calls AndroidSignApi.sign('/users/global', ''), the interface the app registered
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidSignApi");
        // setAccessible lets the invocation through when the bridge's class is not public, which
        // getMethod alone does not allow.
        Method sign = bridge.getClass().getMethod("sign", String.class, String.class);
        sign.setAccessible(true);
        sign.invoke(bridge, "/users/global", "");
        // Running the main looper's queued work lets the signing result reach the page as a loaded
        // javascript: URL.
        shadowOf(Looper.getMainLooper()).idle();
        String callback = shadowOf(page).getLastLoadedUrl();
        assertTrue(callback, callback.startsWith("javascript:DD.Events.getSignedAPICallback('http://localhost:"));
        HttpURLConnection call = (HttpURLConnection) new URL(callback.split("'")[1]).openConnection();
        assertEquals(callback, 200, call.getResponseCode());
        // The body holds the signed-in account's email, so the signed call ran as that user.
        assertTrue(new String(call.getInputStream().readAllBytes()).contains("alice@example.com"));

        // a link of no known type, tapped in the page
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "dd://nowhere/1");
        Activity error = app.opens(live);
        assertEquals(MicroAppErrorFragmentActivity.class, error.getClass());
        assertTrue(shadowOf(page(error)).getLastLoadedUrl().equals("http://localhost:8089/pages/error?applicationId=701&bundleId=standin-expo-2030&invalidRoute=dd%3A%2F%2Fnowhere%2F1"));
    }

    @Test
    public void backInAMicroAppPageGoesBackOnePage() throws Exception {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity live = app.openTab(main, "Live");
        WebView page = page(live);
        // the user has followed two links from the page
        String start = shadowOf(page).getLastLoadedUrl();
        // Three history entries put the page two links deep, so a back press can stay inside the
        // page.
        for (String url : new String[] {start, start + "?part=1", start + "?part=2"}) {
            shadowOf(page).pushEntryToHistory(url);
        }
        // a device's web view hands its keys to the key listener set on it; Robolectric's has no engine to do so
        Object listeners = field(View.class, "mListenerInfo").get(page);
        View.OnKeyListener keys = (View.OnKeyListener) field(listeners.getClass(), "mOnKeyListener").get(listeners);
        // A key press is a down event followed by an up event; together they must cause exactly
        // one goBack, and the screen must stay open.
        keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(live.isFinishing());
    }

    /** Makes the device one with a browser for http pages. */
    public static void installBrowser(Activity screen) {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(screen.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        // ACTION_VIEW with the default category and the http scheme is what an implicit request to
        // open an http link resolves against.
        IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
        pages.addCategory(Intent.CATEGORY_DEFAULT);
        pages.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, pages);
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on exactly this class, not inherited ones,
        // so callers pass the declaring class.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static WebView page(Activity screen) {
        // A one-element array carries the found view out of the lambda, which can only capture
        // effectively final locals.
        WebView[] shown = new WebView[1];
        // The wait ends only when a WebView is in the screen's tree and its AndroidSignApi
        // interface is registered, so callers never get a page before its bridge exists.
        AppDriver.waitFor("the page", () -> (shown[0] = WebLinkTest.webView(screen.getWindow().getDecorView())) != null
                && shadowOf(shown[0]).getJavascriptInterface("AndroidSignApi") != null);
        return shown[0];
    }
}
