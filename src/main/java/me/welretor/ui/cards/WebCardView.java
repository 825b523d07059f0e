/*
 * Card holding a titled WebView, with a line under the title that shows and hides along with it.
 * Both constructors inflate the layout and find the views, so the setters work right after
 * construction. Content can be set as an HTML string or loaded from a URL.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.UrlInterceptingWebViewClient;
import me.welretor.util.ViewExtensionsKt;

public class WebCardView extends BaseCardView {

  private Context context;
  private WebView webView;
  private TextView titleView;
  private View horizontalLine;

  public WebCardView(Context context) {
    super(context);
    this.context = context;
    applyCardStyle();
  }

  public WebCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    applyCardStyle();
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }

  public void setTitleVisibility(int visibility) {
    titleView.setVisibility(visibility);
    // The title and the line always share one visibility value.
    horizontalLine.setVisibility(visibility);
  }

  /**
   * Goes through loadDataWithBaseURLAndWelreTorCSS, so the HTML is loaded with the app's CSS instead of as raw
   * markup.
   */
  public void setWebViewData(String data) {
    ViewExtensionsKt.loadDataWithBaseURLAndWelreTorCSS(webView, data);
  }

  public void setWebViewUrl(String url) {
    webView.loadUrl(url);
  }

  private void applyCardStyle() {
    addView(inflate(context, R.layout.web_card, null));
    webView = findViewById(R.id.web_card_web_view);
    // Sets UTF-8 as the default encoding for content that does not declare its own.
    webView.getSettings().setDefaultTextEncodingName("utf-8");
    titleView = findViewById(R.id.web_card_title);
    // Page navigation in this WebView goes through UrlInterceptingWebViewClient.
    webView.setWebViewClient(new UrlInterceptingWebViewClient(context));
    horizontalLine = findViewById(R.id.web_card_horizontal_line);
  }
}
