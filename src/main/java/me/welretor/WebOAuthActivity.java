/*
 * Runs a WebView sign-in flow chosen by the integer MODE extra and returns its outcome as an
 * activity result. onCreate prepares the authorize URL, clears cookies and starts one path per
 * mode. Mode 2 loads the authorize page, or with a stored access token imports the profile
 * directly through LinkedInLogin. Mode 3 loads an SSO page, mode 4 an event-flow page and mode 5
 * an identity-service page. OAuthWebViewClient intercepts every navigation: callback URLs go to
 * handleRedirect, browser URLs open outside and all others load in place. In mode 3 the finished
 * callback page's HTML is passed back through the HTMLOUT JavaScript bridge to processSSOData.
 * Failures end with result code 2.
 */
package me.welretor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.api.ApiFacade;
import me.welretor.api.auth.SharedPrefCredentialStore;
import me.welretor.api.impl.request.ApiConfig;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.social.LinkedInLogin;
import me.welretor.ui.util.UiUtils;
import me.welretor.ui.util.UrlRouter;
import me.welretor.util.Logger;
import me.welretor.util.session.SessionAware;

@SuppressLint("Registered")
public class WebOAuthActivity extends AppCompatActivity implements SessionAware {
    private static final String LOG_TAG = "WebOAuthActivity";

    /**
     * Not assigned in the code shown; inject(this) in onCreate fills it before
     * buildIdentityServiceUrl uses its user name as the URL prefix and its client id.
     */
    ApiConfig oauthConfig;

    private WebView webView;
    private LinkedInLogin ssoController;
    /**
     * Taken from the MODE extra in onCreate, or -1 when the extra is missing; it decides both the
     * starting page and how callbacks are handled.
     */
    private int mode;
    private View loadingSpinner;

    /**
     * Passed to LinkedInLogin.setSaveProfile.
     */
    private boolean saveUser;
    /**
     * In mode 2 this chooses between onLinkedInRedirect (true) and onRedirectImport (false) when
     * the callback arrives.
     */
    private boolean saveToken;

    private String encodedCallbackUrl;
    private String authUrl;
    private String callbackUrl;
    private boolean useIdentityService;
    /**
     * Written by the WebViewClient on the UI thread and read by processSSOData on the JavaScript
     * bridge thread, so the flag is volatile.
     */
    private volatile boolean ssoDataRequested;

    public static Intent createIntent(Context context, int mode) {
        Intent intent = new Intent(context, WebOAuthActivity.class);
        intent.putExtra("MODE", mode);
        return intent;
    }

    /**
     * Acts only when onPageFinished asked for it in mode 3. The flag is cleared first, so a
     * repeated bridge call for the same page is ignored. A result is set only when both the global
     * user id and the token are non-empty; otherwise the activity stays open. Any exception ends
     * with result code 2.
     */
    @JavascriptInterface
    public void processSSOData(String html) {
        if (!ssoDataRequested || mode != 3) {
            return;
        }
        ssoDataRequested = false;
        try {
            String value = extractParameter("PasswordToken", html);
            String emailAddress = extractParameter("EmailAddress", html);
            String globalUserId = extractParameter("GlobalUserId", html);

            if (!org.apache.commons.lang3.StringUtils.isEmpty(globalUserId) && !org.apache.commons.lang3.StringUtils.isEmpty(value)) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("MODE", mode);
                returnIntent.putExtra("TOKEN", value);
                returnIntent.putExtra("USER_EMAIL", emailAddress);
                returnIntent.putExtra("GLOBAL_USER_ID", globalUserId);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before oauthConfig is read in mode 5.
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        useIdentityService = getResources().getBoolean(R.bool.identity_service_authentication);

        setContentView(R.layout.web_oauth);
        loadingSpinner = findViewById(R.id.loading_spinner);

        WelreTorApplication app = (WelreTorApplication) getApplication();
        callbackUrl = app.getLinkedinOauthCallbackUrl();
        try {
            encodedCallbackUrl = URLEncoder.encode(callbackUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logWarning("Problems Encoding callback", e);
        }
        // The authorize URL template gets the application id, a fixed value and the encoded
        // callback. It is built in every mode but loaded only by loadAuthPage.
        authUrl = String.format(app.getLinkedinAuthorizeUrl(), app.getLinkedinApplicationId(), "25475892", encodedCallbackUrl);

        saveUser = getIntent().getBooleanExtra("LINKEDIN_SAVE_USER", false);
        saveToken = getIntent().getBooleanExtra("LINKEDIN_SAVE_TOKEN", false);
        // A non-null intent from LinkedInLogin is returned as RESULT_OK; a null one ends with
        // result code 2.
        ssoController = new LinkedInLogin(this, new LinkedInLogin.LoginCallback() {

            @Override
            public void onResult(Intent newIntent) {
                if (newIntent != null) {
                    setResult(RESULT_OK, newIntent);
                    finish();
                } else {
                    setResult(2);
                    finish();
                }
            }
        });
        ssoController.setSaveProfile(saveUser);

        this.webView = (WebView) findViewById(R.id.webOAuthView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new OAuthWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // The bridge is added only when script injection is allowed. Without it the mode 3 script
        // call cannot reach processSSOData, so no result comes from the page.
        if (!UiUtils.isScriptInjectionDisabled(this)) {
            webView.addJavascriptInterface(this, "HTMLOUT");
        }

        // Runs before any page loads, so every mode starts without cookies from an earlier
        // session.
        clearCookies();

        // Read after the WebView is set up, so every page started below goes through
        // OAuthWebViewClient. Any unlisted value, including -1, ends at once with result code 2.
        mode = getIntent().getIntExtra("MODE", -1);
        if (mode == 2) {
            String accessToken = AppPreferences.getLinkedinAccessToken(this);
            if (accessToken == null) {
                loadAuthPage();
            } else {
                this.ssoController.importProfile(accessToken);
            }
        } else if (mode == 3) {
            loadSsoPage();
        } else if (mode == 4) {
            loadEventFlowPage();
        } else if (mode == 5) {
            loadIdentityServicePage();
        } else {
            setResult(2);
            finish();
        }
    }

    private void loadIdentityServicePage() {
        try {
            String urlActual = buildIdentityServiceUrl();
            webView.loadUrl(urlActual);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private String buildIdentityServiceUrl() {
        // The user name is the base, followed by the sso_url_IS path formatted with the client id;
        // the redirect_uri value is appended as it stands.
        return oauthConfig.getUserName() +
                getResources().getString(R.string.sso_url_IS, oauthConfig.getClientId()) +
                "redirect_uri=" + getResources().getString(R.string.sso_url_IS_redirect_uri);
    }

    // Don't autologin the user with the cookies from a previous session, force them to sign in again
    private void clearCookies() {
        // A null callback means no notice is given when removal finishes.
        CookieManager.getInstance().removeAllCookies(null);
    }

    private void loadSsoPage() {
        try {
            String urlActual = buildSsoUrl();
            webView.loadUrl(urlActual);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void loadEventFlowPage() {
        try {
            String ssoUrl;
            String eventFlowUrl = getEventFlowUrl();
            // With the identity service, the event page is loaded directly with a bearer token
            // from the stored credentials. Otherwise ApiFacade.getAuthKey turns the event URL into
            // the URL that is loaded.
            if (useIdentityService) {
                WelreTorApplication application = (WelreTorApplication) WelreTorApplication.getInstance();
                SharedPrefCredentialStore credentialStore = new SharedPrefCredentialStore(application);
                String authToken = credentialStore.getCredentials().getAccessToken();

                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Authorization", "Bearer " + authToken);

                webView.loadUrl(eventFlowUrl, extraHeaders);
            } else {
                ssoUrl = ApiFacade.getAuthKey(eventFlowUrl);
                webView.loadUrl(ssoUrl);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    private String getEventFlowUrl() {
        return getString(R.string.add_event_flow_url);
    }

    private String buildSsoUrl() {
        // The sso_url string is formatted with the stored bundle id.
        String url = getResources().getString(R.string.sso_url, AppPreferences.getBundleId(getBaseContext()));
        return url;
    }

    protected void loadAuthPage() {
        // A null or empty authorize URL ends with result code 2 instead of loading.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(authUrl)) {
            webView.loadUrl(authUrl);
        } else {
            setResult(2);
            finish();
        }
    }

    protected void handleRedirect(String url) {
        // Mode 2 hands the URL to LinkedInLogin, which finishes through the onResult callback.
        // Mode 5 returns the "code" query parameter, or null when it is absent, under
        // IS_AUTH_CODE. Mode 3 is skipped because its result comes from processSSOData. Any other
        // mode sets result code 2 without closing.
        if (mode == 2) {
            if (saveToken) {
                this.ssoController.onLinkedInRedirect(url);
            } else {
                this.ssoController.onRedirectImport(url);
            }
        } else if (mode == 5) {
            Uri returnedUri = Uri.parse(url);
            Intent authCodeIntent = new Intent();
            authCodeIntent.putExtra("MODE", mode);
            authCodeIntent.putExtra("IS_AUTH_CODE", returnedUri.getQueryParameter("code"));
            setResult(RESULT_OK, authCodeIntent);
            finish();
        } else if (mode != 3) {
            setResult(2);
        }
    }

    protected void handleError(Exception e) {
        // Every load or parse failure ends the same way: it is logged, then the screen closes with
        // result code 2.
        Logger.logError(LOG_TAG, e.getMessage(), e);

        setResult(2);
        finish();
    }

    private String extractParameter(String parameterName, String input) {
        String result = "";

        // Case-insensitive, with the value limited to dots, @, digits, letters, underscore and
        // hyphen, so it stops at & or a quote. Example: "x PasswordToken=abc.12&y" matches
        // "PasswordToken=abc.12", and stripping the "PasswordToken=" prefix leaves "abc.12". With
        // no match the result is "".
        Pattern pattern = Pattern.compile(parameterName + "=[.@0-9a-zA-Z_-]+", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);
        if (matcher.find()) {
            String matched;
            if ((matched = matcher.group()) != null)
                result = matched.replaceAll("(?i)" + parameterName + "\\=", "");
        }

        return result;
    }

    private class OAuthWebViewClient extends WebViewClient {

        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            handleUrl(view, url);

            // Returning true stops the WebView from navigating on its own; handleUrl decides what
            // happens to every URL.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Overload used on platforms older than API 24, with the same handling.
            handleUrl(view, url);

            return true;
        }

        private void handleUrl(WebView view, String url) {
            // Callbacks are checked first so they never load. URLs that UrlRouter marks for the
            // browser leave the app, and everything else loads in this WebView.
            if (isIdentityCallback(url) || isSignInCallback(url)) {
                handleRedirect(url);
            } else if (UrlRouter.isBrowserUrl(url)) {
                ImageUtils.openUrl(WebOAuthActivity.this, url);
            } else {
                webView.loadUrl(url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Cleared on every new page, so a late bridge call from an earlier page is rejected.
            ssoDataRequested = false;
            loadingSpinner.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Identity callbacks are handled here as well as when navigation is intercepted. A
            // mode 3 page whose URL contains callback.aspx instead gets the script that sends its
            // HTML to processSSOData.
            if (isIdentityCallback(url)) {
                handleRedirect(url);
            } else if (url.toLowerCase(Locale.US).contains("callback.aspx") && mode == 3) {
                /** 
                 * hack for analysing html to look for stuff for webview  
                 */

                ssoDataRequested = true;
                // The flag is set just before the script runs. The script wraps the page's outer
                // HTML and passes it through the HTMLOUT bridge.
                webView.loadUrl("javascript:window.HTMLOUT.processSSOData('<head>'+document.documentElement.outerHTML+'</head>');");
            }
            // Reverses onPageStarted, so the page is visible again whether or not a callback was
            // found.
            loadingSpinner.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        private boolean isIdentityCallback(String url) {
            // Matches only in mode 5, by a fixed URL prefix.
            return url.startsWith("https://android.login.example/auth/callback") &&
                    mode == 5;
        }

        private boolean isSignInCallback(String url) {
            // Matches only in mode 2, when the URL begins with the application's callback URL.
            return mode == 2 && url.startsWith(callbackUrl);
        }
    }
}
