package me.welretor.ui.onboarding;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.AppDriver;
import me.welretor.AppPreferences;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.SessionHolder;
import me.welretor.StandInServerRule;
import me.welretor.WebOAuthActivity;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.auth.SharedPrefCredentialStore;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.EncryptionSetupActivity;

/**
 * SSO sign-in in the build that sets R.bool.sso_login_enabled: SSOLoginActivity opens
 * WebOAuthActivity on the stand-in server's sign-in page, in mode 3 the event platform's SSO page,
 * in mode 5 (identity_service_authentication set too, in a sandbox of its own as in
 * IdentitySignInFlowTest) the identity service's authorize page, whose code the app exchanges.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class, SsoSignInTest.SsoBuild.class})
public class SsoSignInTest {

    // Answers true for sso_login_enabled; every other id goes to the real Resources method through
    // the reflector that IdentitySignInFlowTest defines.
    @Implements(Resources.class)
    public static class SsoBuild {
        @RealObject
        Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            return id == R.bool.sso_login_enabled
                    || reflector(IdentitySignInFlowTest.IdentityBuild.Real.class, resources).getBoolean(id);
        }
    }

    // Adds identity_service_authentication to the SSO flag and falls back on SsoBuild for every
    // other id.
    @Implements(Resources.class)
    public static class SsoIdentityBuild extends SsoBuild {
        @Implementation
        @Override
        protected boolean getBoolean(int id) {
            return id == R.bool.identity_service_authentication || super.getBoolean(id);
        }
    }

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void signsInOnTheSsoPage() throws IOException {
        Activity sso = signIn("alice-pass");
        toTheEvent(sso);
        assertEquals(AppDriver.EMAIL, AppPreferences.getGlobalUser(sso).getEmailAddress());
    }

    @Test
    @Config(shadows = SsoIdentityBuild.class, instrumentedPackages = "me.welretor.api.callback")
    public void signsInWithTheCodeOfTheIdentityPage() throws IOException {
        Activity sso = signIn("alice-pass");
        toTheEvent(sso);
        assertEquals(AppDriver.EMAIL, AppPreferences.getGlobalUser(sso).getEmailAddress());
        // The code exchange must leave a non-empty refresh token in the credential store.
        assertTrue(!new SharedPrefCredentialStore(sso).getCredentials().getRefreshToken().isEmpty());
    }

    @Test
    @Config(shadows = SsoIdentityBuild.class, instrumentedPackages = "me.welretor.api.callback")
    public void aRefusedSignInShowsTheFailure() throws IOException {
        Activity sso = signIn("wrong-pass");
        app.finished(sso);
        assertEquals(sso.getString(R.string.authentication_failed_sso), ShadowToast.getTextOfLatestToast());
        assertTrue(app.flow.get().isFinishing());
        assertNull(AppPreferences.getGlobalUser(sso));
    }

    /** A turn of the device while the web sign-in page shows opens no second page on top of it. */
    @Test
    public void aTurnOfTheDeviceOpensNoSecondSignInPage() {
        // app.opens takes the web page; recreate then rebuilds SSOLoginActivity as a rotation
        // would.
        Activity sso = app.start();
        app.opens(sso);
        sso.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After the rebuild has run on the main looper, the activity must have started nothing
        // new.
        assertNull(shadowOf(sso).peekNextStartedActivity());
    }

    /** From the start to the web sign-in page, signed in there; returns the closing SSOLoginActivity. */
    private Activity signIn(String password) throws IOException {
        Activity sso = app.start();
        WebOAuthActivity web = (WebOAuthActivity) app.opens(sso);
        AppDriver.online();
        browse(web.findViewById(R.id.webOAuthView), password);
        // The web activity is expected to hand its result back to the SSO screen, which then
        // closes.
        AppDriver.returns(web, sso);
        return sso;
    }

    private void toTheEvent(Activity sso) {
        app.finished(sso);
        // After sign-in, these screens are expected in this order: encryption setup, config
        // download, and the offline-download prompt, which is cancelled.
        app.finished(app.expect(EncryptionSetupActivity.class));
        app.finished(app.expect(ConfigDownloadActivity.class));
        app.submit(app.expect(OfflineFileDownloadPermissionActivity.class), R.id.offline_file_download_cancel);
        MainTabActivity main = (MainTabActivity) app.expect(MainTabActivity.class);
        // The session must be event 701, the one the other tests' data belongs to.
        assertEquals("701", SessionHolder.getInstance(main).getSession().getId());
    }

    /**
     * What the web view's engine and its user do on the page the app loaded: the user fills in the
     * form and sends it; a redirect goes to the app's web view client, a page loads (started,
     * finished), and a script the app then loads runs on it (its HTMLOUT interface gets the page).
     */
    private static void browse(WebView web, String password) throws IOException {
        ShadowWebView shadow = shadowOf(web);
        URL url = new URL(shadow.getLastLoadedUrl());
        // Fetches the page the web view was told to load, over real HTTP, since the shadow web
        // view loads nothing itself.
        String page = read((HttpURLConnection) url.openConnection());
        StringBuilder form = new StringBuilder("username=" + URLEncoder.encode(AppDriver.EMAIL, UTF_8)
                + "&password=" + URLEncoder.encode(password, UTF_8));
        // Copies every hidden input into the form so the page's own values go back with the post;
        // the pattern only matches the attribute order type, name, value.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) {
            form.append("&" + hidden.group(1) + "=" + URLEncoder.encode(hidden.group(2), UTF_8));
        }
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(page);
        assertTrue(page, action.find());
        // The form's action may be relative, so it is resolved against the page's URL.
        URL target = new URL(url, action.group(1));
        HttpURLConnection post = (HttpURLConnection) target.openConnection();
        // Redirects are not followed, so a 302's Location can be handed to the app's client the
        // way a web view would report it.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(form.toString().getBytes(UTF_8));
        WebViewClient client = shadow.getWebViewClient();
        if (post.getResponseCode() == 302) {
            client.shouldOverrideUrlLoading(web, post.getHeaderField("Location"));
            return;
        }
        String answer = read(post);
        // With no redirect, the page load is reported as started and finished; the app may then
        // load a script URL for it.
        client.onPageStarted(web, target.toString(), null);
        client.onPageFinished(web, target.toString());
        // Scripts do not run here, so the HTMLOUT interface is called directly with the response
        // body wrapped in head tags.
        if (shadow.getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processSSOData(")) {
            ((WebOAuthActivity) shadow.getJavascriptInterface("HTMLOUT")).processSSOData("<head>" + answer + "</head>");
        }
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // Reads the whole body as UTF-8; getInputStream throws for an error status, and that fails
        // the test.
        return new String(connection.getInputStream().readAllBytes(), UTF_8);
    }
}
