/*
 * Routes link clicks and resource loads of a WebView. A clicked url loses the dummy base prefix,
 * goes to UrlHandler, falls back to an external intent when UrlHandler declines it, and is then
 * reported to the click listener. Requests to uris the AuthProvider trusts get its auth header and
 * are answered by an HttpWebResponse. headerProvider comes from the configuration injection in the
 * constructor or from WebViewClientInjector, and it must be set before the first request.
 */
package me.welretor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.image.ImageUtils;
import me.welretor.net.HttpWebResponse;
import me.welretor.util.UrlHandler;
import me.welretor.util.auth.AuthProvider;

public class UrlInterceptingWebViewClient extends WebViewClient {
  /**
   * Optional listeners; when null, no notification is sent.
   */
  protected ItemDetailsWebView.UrlClickListener urlClickListener;
  protected ItemDetailsWebView.PageFinishedListener pageFinishedListener;
    //dependencies
    AuthProvider headerProvider;
    private Context context;

    public UrlInterceptingWebViewClient(Context context) {
        this.context = context;
        WelreTorApplication.getInstance().getConfiguration().inject(this);
    }

    public void setPageFinishedListener(ItemDetailsWebView.PageFinishedListener pageFinishedListener) {
        this.pageFinishedListener = pageFinishedListener;
    }

    public void setUrlClickListener(ItemDetailsWebView.UrlClickListener urlClickListener) {
        this.urlClickListener = urlClickListener;
    }

    private void handleUrl(WebView webView, String url) {
        //remove the dummy base url prefix
        String rawUrl = url.replaceFirst("dd-app://events-app-dummy-base.example/", "");
        if (!UrlHandler.handleUrl(context, headerProvider, rawUrl)) {
            // Not a dd url, let android load it.
            if (context != null) {
                Intent intent = ImageUtils.createUrlIntent(context, rawUrl);
                context.startActivity(intent);
            }
        }
        // Runs for every click, whether UrlHandler, the external intent or nothing handled it.
        if (urlClickListener != null) {
            urlClickListener.onURLClicked(rawUrl);
        }
    }

    @SuppressWarnings("deprecation") //deprecated as of api 24.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        handleUrl(view, url);
        // Returning true stops the WebView from loading the url itself, so navigation happens only
        // through handleUrl.
        return true;
    }

    @TargetApi(24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // API 24+ variant that reduces the request to its url string and shares the same path.
        handleUrl(view, request.getUrl().toString());
        return true;
    }


    /**
     *  Injects the auth header into requests to trusted uris.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest (final WebView view,
                                                       WebResourceRequest request) {
        Uri requestUri = request.getUrl();
        if (headerProvider.isTrustedUri(requestUri)) {
            Pair<String, String> authHeader = headerProvider.getAuthHeader();
            // The header map is modified in place, so the added header reaches the HttpWebResponse
            // below.
            Map<String,String> requestHeaders = ((Map<String, String>) request.getRequestHeaders());
            //add auth header
            requestHeaders.put(authHeader.first, authHeader.second);

            return new HttpWebResponse(requestUri.toString(), request.getRequestHeaders());
        }
        // Untrusted uris keep the default loading, without the auth header.
        return super.shouldInterceptRequest(view, request);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        if (pageFinishedListener != null) {
            pageFinishedListener.onPageFinished(url);
        }
    }
}
