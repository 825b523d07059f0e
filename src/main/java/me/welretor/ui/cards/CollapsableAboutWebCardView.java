/*
 * A card showing a title, subtitle, waitlist notice and an ItemDetailsWebView whose visibility a
 * CollapseButton toggles. Both constructors inflate the layout and look up the views, so the
 * setters work right after construction. The collapse button stays invisible until setWebViewData
 * receives non-blank HTML.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebViewClient;
import android.widget.TextView;

import me.welretor.cache.CacheManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.ui.CollapseButton;
import me.welretor.ui.ItemDetailsWebView;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class CollapsableAboutWebCardView extends BaseCardView {

	private TextView waitlistText;
	private TextView titleView;
	private TextView subTitleView;
	private CollapseButton collapseButton;
	private ItemDetailsWebView webView;

	private RotateAnimation collapseAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	private RotateAnimation expandAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	/**
	 * Kept for inflating the layout, because inflateContent runs inside the constructors.
	 */
	private Context context;

	public CollapsableAboutWebCardView(Context context) {
		super(context);
		this.context = context;
		inflateContent();
	}

	public CollapsableAboutWebCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateContent();
	}

	public void setWaitlistStateForItem(Item item) {
		// The waitlist notice shows only when CacheManager reports this item's id as waitlisted,
		// and is otherwise removed from the layout.
		boolean waitlisted = CacheManager.getInstance().isWaitlisted(item.getId());
		waitlistText.setVisibility(waitlisted ? View.VISIBLE : View.GONE);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setSubTitle(String subTitle) {
		subTitleView.setText(subTitle);
	}

	public void setWebviewClient(WebViewClient client) {
		webView.setWebViewClient(client);
	}

	/**
	 * The HTML is unescaped before loading, so "&lt;p&gt;" becomes "<p>". Blank data is still
	 * loaded, but the collapse button stays hidden.
	 */
	public void setWebViewData(String data) {
		if (StringUtils.isNotBlank(data)) {
			collapseButton.setVisibility(View.VISIBLE);
		}
		webView.loadHtml(StringEscapeUtils.unescapeHtml4(data));
	}

	public void setWebViewUrl(String url) {
		webView.loadUrl(url);
	}

	private void inflateContent() {
		View layout = inflate(context, R.layout.collapsable_about_web_card, null);
		addView(layout);

		expandAnimation.setDuration(300);
		expandAnimation.setFillAfter(true);
		collapseAnimation.setDuration(300);
		collapseAnimation.setFillAfter(true);

		waitlistText = (TextView) findViewById(R.id.collapsable_about_web_card_waitlist_text);
		titleView = (TextView) findViewById(R.id.collapsable_about_web_card_title);
		collapseButton = (CollapseButton) findViewById(R.id.collapsable_about_web_card_collapse_button);
		subTitleView = (TextView) findViewById(R.id.collapsable_about_web_card_subtitle);
		webView = (ItemDetailsWebView) findViewById(R.id.collapsable_about_web_card_web_view);
		webView.applyTransparentBackground();

		// The button's expanded state hides the web view and its collapsed state shows it.
		collapseButton.setOnCollapseListener(new CollapseButton.CollapseListener() {
			@Override
			public void onExpanded() {
				webView.setVisibility(View.GONE);
			}

			@Override
			public void onCollapsed() {
				webView.setVisibility(View.VISIBLE);
			}
		});

		// INVISIBLE keeps the button's space in the layout, unlike GONE.
		collapseButton.setVisibility(View.INVISIBLE);
	}
}
