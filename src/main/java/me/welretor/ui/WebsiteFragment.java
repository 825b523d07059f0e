/*
 * Shows a URL in a WebView and links the page's DD.Events JavaScript object to the app through
 * five JavaScript interface objects. After each page finishes, onPageFinished assigns DD.Events
 * implementation functions that call those interfaces. The interfaces reply by loading javascript:
 * callbacks, and only while the current page's host matches the start URL's host. All link
 * navigation goes through UrlHandler with an injected AuthProvider, and the pageLoaded flag drives
 * the spinner and the refresh item. Back presses walk the WebView history until the previous entry
 * is the start URL, at which point the activity finishes.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.api.ApiFacade;
import me.welretor.api.auth.SharedPrefCredentialStore;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.AppBundle;
import me.welretor.model.UserProfile;
import me.welretor.util.Logger;
import me.welretor.util.UrlHandler;
import me.welretor.util.auth.AuthProvider;

public class WebsiteFragment extends BaseFragment {

    /**
     * Start URL taken from the arguments. onCreateView may rewrite it to a document-viewer URL or
     * to the value from resolveUrl. The rewritten value is what the host check, back handling and
     * analytics compare against.
     */
    private String url;
    /**
     * Optional "realurl" argument; when present, "open in browser" uses it instead of the original
     * URL argument.
     */
    private String realUrl;
    /**
     * Set from page JavaScript through the action-button bridge and read in onPrepareOptionsMenu
     * to add the extra menu item.
     */
    private boolean hasActionButton = false;
    private String actionButtonLabel;
    /**
     * False from onPageStarted until progress reaches 100 or onPageFinished fires;
     * updateProgressUi reads it.
     */
    private boolean pageLoaded = false;

    private ProgressBar progressBar;
    private MenuItem refreshItem;
    private WebView webView;
    private Activity activity;
    private Gson gson;
    private SharedPrefCredentialStore apiClient;
    private boolean useIdentityAuth;
    private WebViewComponent component;

    /**
     * WebView calls JavaScript interface methods on a background thread, which is why each bridge
     * posts its reply or UI change back to the UI thread.
     */
    private CurrentUserBridge currentUserBridge = new CurrentUserBridge() {
        @JavascriptInterface
        public void getCurrentUser() {
            UserProfile currentUser = AppPreferences.getCurrentUser(activity);
            me.welretor.react.ReactUserProfile reactProfile = new me.welretor.react.ReactUserProfile(currentUser);
            final String js = gson.toJson(reactProfile);
            // The Gson JSON is concatenated straight into the script, so the callback receives an
            // object literal and not a string.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (isPageFromStartHost()) {
                        webView.loadUrl("javascript:DD.Events.getCurrentUserCallback(" + js + ")");
                    }
                }
            });
        }
    };

    interface CurrentUserBridge {
    }

    private CurrentEventBridge currentEventBridge = new CurrentEventBridge() {
        @JavascriptInterface
        public void getCurrentEvent() {
            AppBundle appBundle = SessionHolder.getInstance(activity).getSession();
            final String js = gson.toJson(appBundle);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (isPageFromStartHost()) {
                        webView.loadUrl("javascript:DD.Events.getCurrentEventCallback(" + js + ")");
                    }
                }
            });
        }
    };

    interface CurrentEventBridge {
    }

    private TitleBridge titleBridge = new TitleBridge() {
        @JavascriptInterface
        public void setTitle(final String title) {
            // Title changes touch views, so they are moved onto the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitleText(title);
                }
            });
        }
    };

    interface TitleBridge {
    }

    /**
     * imageReserved is accepted to match the JavaScript signature but is not read.
     */
    private ActionButtonBridge actionButtonBridge = new ActionButtonBridge() {
        @JavascriptInterface
        @SuppressLint("NewApi")
        public void addActionButton(final String title, final String imageReserved) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only records the label. invalidateOptionsMenu makes onPrepareOptionsMenu
                    // rebuild item 1 with it.
                    hasActionButton = true;
                    actionButtonLabel = title;
                    getActivity().invalidateOptionsMenu();
                }
            });
        }
    };

    interface ActionButtonBridge {
    }

    /**
     * Removes a leading slash before lookup, so "/events/1" and "events/1" produce the same
     * signature.
     */
    private SignApiBridge signApiBridge = new SignApiBridge() {
        @JavascriptInterface
        public void sign(String apiFragment, String postBody) {
            final String userId = AppPreferences.getUserId(activity);

            apiFragment = apiFragment.trim().startsWith("/") ? apiFragment.replaceFirst("/", "") : apiFragment;
            // With identity auth, the signature comes from ApiFacade.getSecret; otherwise it comes
            // from ApiFacade.getSetting. The same flag decides whether the user id is added to the
            // callback.
            final String signature = useIdentityAuth ? ApiFacade.getSecret(apiFragment) : ApiFacade.getSetting(apiFragment);

            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (isPageFromStartHost()) {
                        webView.loadUrl(buildSignedCallback(signature, userId));
                    }
                }
            });
        }

        // Wraps the signature, and optionally the user id, in single quotes. For example,
        // signature abc and user 42 with identity auth give getSignedAPICallback('abc','42').
        // Without identity auth or with a blank id, it gives getSignedAPICallback('abc').
        private String buildSignedCallback(String signature, String userId) {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:DD.Events.getSignedAPICallback('" + signature + "'");

            if (org.apache.commons.lang3.StringUtils.isNotBlank(userId) && useIdentityAuth) {
                sb.append(",");
                sb.append("'" + userId + "'");
            }

            sb.append(")");
            return sb.toString();
        }
    };

    interface SignApiBridge {
    }

    /**
     * Builds what onCreateView and the bridges depend on: the Gson instance, the credential store
     * for auth headers, the identity-auth flag and the injected URL handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = this.getArguments().getString("TITLE");

        if (title != null) {
            setTitleText(title);
        }

        gson = ImageUtils.createGson();
        apiClient = new SharedPrefCredentialStore(getActivity());
        useIdentityAuth = getResources().getBoolean(R.bool.identity_service_authentication);
        component = new WebViewComponent();
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here rather than in onCreate; a blank value finishes the activity and returns no
        // view.
        url = getUrlArgument();

        if (org.apache.commons.lang3.StringUtils.isBlank(url)) {
            getActivity().finish();
            Toast.makeText(getActivity(), R.string.Unable_to_open_URL, Toast.LENGTH_LONG).show();

            return null;
        }

        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.website, container, false);

        setHasOptionsMenu(true);

        webView = (WebView) view.findViewById(R.id.website_webView);
        activity = getActivity();
        progressBar = (ProgressBar) view.findViewById(R.id.loading_spinner);
        realUrl = this.getArguments().getString("realurl");

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        webView.setScrollbarFadingEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The client gets the AuthProvider injected into the component, which onCreate must
        // already have created.
        webView.setWebViewClient(new WebsiteWebViewClient(component.urlHandler));

        // Covers a menu that already exists, showing the spinner until the first page reports that
        // it has loaded.
        if (refreshItem != null) {
            refreshItem.setVisible(true);
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Consumes only the key-up of back, and only when the WebView moved back in its
                // history; otherwise the key passes through.
                return (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && goBackInWebView());
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {

                super.onProgressChanged(view, progress);

                progressBar.setProgress(progress);

                // The spinner is hidden at 100 percent progress as well as in onPageFinished,
                // whichever comes first.
                if (progress == 100) {
                    pageLoaded = true;
                    updateProgressUi();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                return super.onConsoleMessage(consoleMessage);
            }
        });

        // A URL ending in .pdf is replaced with an embedded document-viewer URL that carries the
        // original URL-encoded. If UTF-8 encoding is unavailable, the raw URL is appended instead.
        if (url != null && url.endsWith(".pdf")) {
            try {
                url = "https://docs.google.com/a/eventplatform.example/gview?embedded=true&url=" + URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException error) {
                Logger.error("DD", error.getLocalizedMessage(), error);

                url = "https://docs.google.com/a/eventplatform.example/gview?embedded=true&url=" + url;
            }

        }


        if (org.apache.commons.lang3.StringUtils.isNotEmpty(url)) {

            // The URL is also handed to an external app through ACTION_VIEW; the WebView still
            // loads it below.
            if (url.contains("ddusebrowser=true")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        }

        // Posting defers JavaScript setup and the load until the view's message queue runs, after
        // onCreateView has returned the view.
        webView.post(new Runnable() {

            @Override
            public void run() {

                webView.getSettings().setJavaScriptEnabled(true);

                // Only hosts that pass isWelreTorUrl are rewritten through resolveUrl and loaded
                // with the stored credentials' auth headers. The rewrite is stored back into url,
                // so later host and history checks use it.
                if (isWelreTorUrl(url)) {
                    url = resolveUrl(url);
                    webView.loadUrl(url, apiClient.getCredentials().getAuthHeaders());
                } else {
                    webView.loadUrl(url);
                }


                // The interface names registered here must match the names used in the scripts
                // injected by onPageFinished.
                if (!getResources().getBoolean(R.bool.disable_script_injection)) {
                    webView.addJavascriptInterface(currentUserBridge, "AndroidCurrentUser");
                    webView.addJavascriptInterface(currentEventBridge, "AndroidCurrentEvent");
                    webView.addJavascriptInterface(signApiBridge, "AndroidSignApi");
                    webView.addJavascriptInterface(titleBridge, "AndroidSetTitle");
                    webView.addJavascriptInterface(actionButtonBridge, "AndroidSetActionButton");
                }
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Runs the progress sync so the refresh item matches pages that started or finished before
        // the menu existed.
        inflater.inflate(R.menu.webview_menu_items, menu);
        refreshItem = menu.findItem(R.id.menu_refresh);

        updateProgressUi();
    }

    @Override
    @SuppressLint("AlwaysShowAction")
    public void onPrepareOptionsMenu(Menu menu) {
        // Item id 1 is removed and added again on each prepare, so repeated invalidations never
        // duplicate it; an empty label leaves it removed.
        if (hasActionButton) {
            menu.removeItem(1);

            if (!org.apache.commons.lang3.StringUtils.isEmpty(actionButtonLabel)) {
                menu.add(0, 1, 1, actionButtonLabel);
                menu.findItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 is the page-defined action button, and selecting it calls the page's
        // setActionButtonCallback.
        if (item.getItemId() == 1) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:DD.Events.setActionButtonCallback()");

                }
            });
            return true;
        }

        if (item.getItemId() == R.id.menu_open_in_browser) {
            Intent i = new Intent(Intent.ACTION_VIEW);

            // The browser gets realUrl or the unmodified "ARGS" value, never the rewritten url. A
            // PDF therefore opens directly instead of through the viewer.
            if (org.apache.commons.lang3.StringUtils.isNotBlank(realUrl)) {
                i.setData(Uri.parse(realUrl));
            } else {
                i.setData(Uri.parse(getUrlArgument()));
            }

            startActivity(i);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean handleBackPress(int keyCode) {

        // WebView history is tried first; the default back handling runs only when the WebView did
        // not go back.
        return goBackInWebView() || super.handleBackPress(keyCode);
    }

    /**
     * Holds the AuthProvider, which the application configuration fills in through inject when the
     * component is constructed.
     */
    public static final class WebViewComponent {

        AuthProvider urlHandler;

        public WebViewComponent() {
            WelreTorApplication.getInstance().getConfiguration().inject(this);
        }
    }


    /**
     * Returns true only when the WebView moved back a page.
     */
    private boolean goBackInWebView() {
        String previousPageUrl;
        if (webView.canGoBack()) {
            WebBackForwardList historyStack = webView.copyBackForwardList();
            // The previous history entry is checked before going back. If it equals the start url,
            // the activity finishes instead. For example, with history [url, page2] at index 1,
            // the previous entry is url, so back closes the screen.
            if (historyStack != null && historyStack.getCurrentIndex() > 0 &&
                    historyStack.getItemAtIndex(historyStack.getCurrentIndex() - 1) != null) {
                previousPageUrl = historyStack.getItemAtIndex(historyStack.getCurrentIndex() - 1).getUrl();
                if (url.equals(previousPageUrl)) {
                    // Returns false after finishing, so the key listener does not consume the key.
                    getActivity().finish(); return false;
                }
            }
            // Reached when the previous entry is a different page, or when no previous entry could
            // be read from the copied list.
            webView.goBack();
            return true;
        }

        return false;
    }

    /**
     * Sends every navigation through UrlHandler, and injects the DD.Events bridge functions after
     * each page load.
     */
    private class WebsiteWebViewClient extends WebViewClient {

        AuthProvider urlHandler;

        public WebsiteWebViewClient(AuthProvider urlHandler) {
            this.urlHandler = urlHandler;
        }

        /**
         * UrlHandler gets the first chance at the URL; when it returns false, the page is loaded
         * in this WebView.
         */
        private void handleUrl(WebView view, String url) {

            // Try to handle the URL internally. If we can't,
            // treat it as a regular internet link and load in our web view.
            if (!UrlHandler.handleUrl(getActivity(), urlHandler, url)) {
                view.loadUrl(url);
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // This overload and the one below both return true, so the WebView never navigates by
            // itself; handleUrl decides instead.
            handleUrl(view, request.getUrl().toString());
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            handleUrl(view, url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // activity is only set in onCreateView, so progress state is reset only once the view
            // has been built.
            super.onPageStarted(view, url, favicon);
            if (activity != null) {
                pageLoaded = false;
                updateProgressUi();
            }

            // Hidden while loading and shown again in onPageFinished, so a page is not displayed
            // half-drawn.
            webView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            pageLoaded = true;
            updateProgressUi();

            webView.setVisibility(View.VISIBLE);

            // Each statement assigns a DD.Events implementation function that forwards to the
            // matching registered interface. The assignments run after every finished page,
            // because a new page starts without them.
            view.loadUrl("javascript:DD.Events.getCurrentUserImplementation= function(){AndroidCurrentUser.getCurrentUser();}");
            view.loadUrl("javascript:DD.Events.getCurrentEventImplementation=function(){ AndroidCurrentEvent.getCurrentEvent();}");
            view.loadUrl("javascript:DD.Events.getSignedAPIImplementation= function(apiFragment,postBody){AndroidSignApi.sign(apiFragment,postBody);}");
            view.loadUrl("javascript:DD.Events.setTitleImplementation= function(title){AndroidSetTitle.setTitle(title);}");
            view.loadUrl("javascript:DD.Events.setActionButtonImplementation= function(title,imageReserved){AndroidSetActionButton.addActionButton(title,imageReserved);}");
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Both error overloads end in the same generic toast.
            showLoadError(error.getErrorCode(), error.getDescription().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showLoadError(errorCode, description);
        }

        private void showLoadError(int errorCode, String description) {
            // Uses the application instance as context, so the toast does not depend on the
            // fragment still being attached.
            Toast.makeText(WelreTorApplication.getInstance(), R.string.Unable_to_open_URL, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the URL to load for a WelreTor link; subclasses may override.
     */
    protected String resolveUrl(String url) {

        return ApiFacade.getToken(url);
    }

    protected String getUrlArgument() {

        // Reads the unmodified "ARGS" argument; open-in-browser calls it again to avoid the
        // rewritten url.
        return getArguments().getString("ARGS");
    }

    @Override
    public String getScreenName() {

        return "web";
    }

    @Override
    protected void sendViewAnalytics() {

        // Sends url as it stands when this runs, which may already be the rewritten form.
        MetricBuilder.create().withMetricType("view").withIdentifier(getScreenName()).withProperty("Url", (Object) url).send();
    }

    /**
     * Gates every bridge callback. Only a page whose host equals the start url's host, ignoring
     * case, receives user, event or signature data; a missing URL or host gives false.
     */
    private boolean isPageFromStartHost() {
        String currentUrl = webView.getUrl();
        if (currentUrl == null || url == null) {
            return false;
        }
        String startHost = Uri.parse(url).getHost();
        String currentHost = Uri.parse(currentUrl).getHost();
        return startHost != null && startHost.equalsIgnoreCase(currentHost);
    }

    private boolean isWelreTorUrl(String url) {
        // The first pattern must match the whole host: any subdomain prefix, or none, followed by
        // the quoted base domain. The second pattern is searched within the host.
        Pattern dd = Pattern.compile("(.+\\.)?" + Pattern.quote("eventplatform.example"), Pattern.CASE_INSENSITIVE);
        Pattern attendeeSupport = Pattern.compile(Pattern.quote("attendeesupport.eventplatform.example"), Pattern.CASE_INSENSITIVE);
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        Matcher matchDD = dd.matcher(host);
        Matcher matchSupport = attendeeSupport.matcher(host);

        // A host on the base domain qualifies unless it contains the attendee-support host. That
        // host is matched by the first pattern but excluded here, so it loads without auth headers
        // or resolveUrl.
        return matchDD.matches() && !matchSupport.find();
    }

    /**
     * Null checks are needed because the menu item and the progress bar may not exist yet when
     * page callbacks arrive.
     */
    private void updateProgressUi() {
        if (pageLoaded) {
            if (refreshItem != null) refreshItem.setVisible(false);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            if (refreshItem != null) {
                refreshItem.setVisible(true);
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
