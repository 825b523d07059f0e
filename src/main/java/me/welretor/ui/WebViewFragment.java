/*
 * Abstract base that hosts a WebView. Subclasses supply an initial URL, a follow-up URL and a
 * JavaScript interface object with its name. onCreateView attaches the clients and posts a task
 * that configures the settings, loads the initial URL with authentication and registers the
 * interface. Around each page load the view client swaps the spinner and the WebView, loads
 * getUrl() after any other page finishes, and shows load errors as a toast.
 */
package me.welretor.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import me.welretor.api.ApiFacade;
import me.welretor.api.auth.SharedPrefCredentialStore;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.util.Logger;

public abstract class WebViewFragment extends BaseFragment {

	private View loadingSpinner;
	/**
	 * Read from a boolean resource in onCreate. It picks between the token-plus-headers load and
	 * the auth-key load in loadWithAuthentication.
	 */
	private boolean useIdentityAuth;

	// when set, the web view cache is cleared before the first load
	private static boolean shouldClearCache;

	// override this method to provide the url to load initialy into the
	// webview
	protected abstract String getInitialUrl();

	// override this method to provide the url that the webview loads
	// each time a page has finished loading
	protected abstract String getUrl();

	protected abstract String getJavaScriptInterfaceName();

	protected abstract Object getJavascriptInterFace();

	private WebView webView;

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// INVISIBLE hides the page but keeps its layout space while the spinner shows.
			loadingSpinner.setVisibility(View.VISIBLE);
			getWebView().setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadingSpinner.setVisibility(View.GONE);
			getWebView().setVisibility(View.VISIBLE);
			// Each finished page other than getUrl() itself triggers a load of getUrl().
			String nextUrl = getUrl();
			// Example: the initial page X finishes and getUrl() returns Y, so Y is loaded; when Y
			// finishes the URLs match and nothing more is loaded, which stops the chain.
			if (!url.equals(nextUrl)) {
				getWebView().loadUrl(nextUrl);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showError(view, errorCode, description);
		}

		// API 23 and later deliver errors through this overload, earlier versions through the
		// four-argument one; both go to showError.
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			showError(view, error.getErrorCode(), error.getDescription().toString());
		}

		private void showError(WebView view, int errorCode, String description) {
			Logger.error("dd", "Error " + errorCode + ": " + description);
			Toast.makeText(view.getContext(), getString(R.string.error) + " " + errorCode + ": " + description, Toast.LENGTH_LONG).show();
		}
	};

	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Logger.info("dd", "JS Console message: (" + consoleMessage.sourceId() + ": " + consoleMessage.lineNumber() + ") " + consoleMessage.message());
			// Returning false leaves the WebView's default console handling in place after the log
			// line.
			return false;
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useIdentityAuth = getResources().getBoolean(R.bool.identity_service_authentication);
		setHasOptionsMenu(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup containter, Bundle savedInstantState) {

		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.venue_map_webview, null);
		viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		loadingSpinner = viewGroup.findViewById(R.id.loading_spinner);
		webView = (WebView) viewGroup.findViewById(R.id.webview);
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);

		// The setup runs later on the UI thread, after onCreateView has returned the view.
		webView.post(new Runnable() {

			public void run() {

				if (WebViewFragment.shouldClearCache) {
					webView.clearCache(true);
				}

				// The JavaScript interface needs scripts enabled, while scripts are still kept
				// from opening windows by themselves.
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
				webView.getSettings().setDefaultTextEncodingName("utf-8");

				loadWithAuthentication(getInitialUrl());
				webView.addJavascriptInterface(getJavascriptInterFace(), getJavaScriptInterfaceName());
			}
		});

		return viewGroup;
	}

	private void loadWithAuthentication(String baseUrl) {
		if (useIdentityAuth) {
			SharedPrefCredentialStore credentialStore = new SharedPrefCredentialStore(getActivity());
			String url = ApiFacade.getToken(baseUrl);
			// Only this initial load sends the auth headers; the follow-up load in onPageFinished
			// calls plain loadUrl.
			getWebView().loadUrl(url, credentialStore.getCredentials().getAuthHeaders());
		} else {
			// Without identity auth, ApiFacade.getAuthKey rewrites the URL and no extra headers
			// are sent.
			String url = ApiFacade.getAuthKey(baseUrl);
			getWebView().loadUrl(url);
		}
	}

	protected WebView getWebView() {
		return webView;
	}

}
