/*
 * A WebView for item-detail HTML fragments. loadHtml wraps the fragment in a small page whose CSS
 * sets the text colour, a white background and word wrapping, then loads it against a fixed base
 * URL. A UrlInterceptingWebViewClient created in the constructor receives the URL-click and
 * page-finished listeners. In the layout editor no client is created, so those setters do nothing.
 */
package me.welretor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.apache.commons.lang3.StringEscapeUtils;

import me.welretor.kcwmh.walmartevents.R;

public class ItemDetailsWebView extends WebView {
    private UrlInterceptingWebViewClient client;
    private Context context;
    /**
     * Defaults to black. setTextColor must be called before loadHtml, because the colour is
     * written into the page when the page is built.
     */
    private String textColor = "#000000";

    public ItemDetailsWebView(Context context) {
        this(context, null);
    }

    public ItemDetailsWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemDetailsWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Returns the stored client field, which is null in edit mode.
     */
    @Override
    public UrlInterceptingWebViewClient getWebViewClient() {
        return client;
    }

    /**
     * Listeners are forwarded to the client, which exists only outside edit mode.
     */
    public void setUrlListener(UrlClickListener listener) {
        if (client != null) client.setUrlClickListener(listener);
    }

    public void setPageFinishedListener(PageFinishedListener listener) {
        if (client != null) client.setPageFinishedListener(listener);
    }

    public void applyTransparentBackground() {
        setBackgroundColor(0);
        // This call replaces the transparent colour just set, so the final background is the
        // cardview_light_background colour.
        setBackgroundResource(R.color.cardview_light_background);
    }

    public void setTextColor(String color) {
        textColor = color;
    }

    public void loadHtml(String html) {
        // The text colour is inserted as given into the CSS; the body is passed through StringEscapeUtils.unescapeHtml4
        // first.
        String customHtml = "<html><head><style type=\"text/css\">body{color: " + textColor + "; background-color: #FFFFFFFF; word-wrap: break-word;}</style></head><body style='margin:0;padding:0;'>"
                + StringEscapeUtils.unescapeHtml4(html) + "</body></html>";
        // The base URL gives relative links in the HTML an origin to resolve against; the null
        // last argument supplies no history URL.
        loadDataWithBaseURL("dd-app://events-app-dummy-base.example/", customHtml, "text/html", "UTF-8", null);
    }

    private void init(Context context) {
        this.context = context;
        if (!isInEditMode()) {
            client = new UrlInterceptingWebViewClient(this.context);
            setWebViewClient(client);
            // Pages that declare no encoding are decoded as UTF-8.
            getSettings().setDefaultTextEncodingName("utf-8");
        }
    }

    public interface PageFinishedListener {
        void onPageFinished(String url);
    }

    public interface UrlClickListener {
        void onURLClicked(String url);
    }
}
