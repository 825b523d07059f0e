/*
 * Detail card for an agenda item. It shows a title, subtitle, parent link, location, a booth
 * button that opens the map, a bookmark button, and an HTML description that a CollapseButton
 * switches between a 162-pixel height and wrap content. initViews inflates the layout, binds the
 * fields through ButterKnife, styles the web view, hides the description and registers on
 * EventBus. onDetachedFromWindow unregisters. The item must be set through setItem or bindItem
 * before setWebViewData reaches its blank-HTML branch. Without an item, the booth button does
 * nothing.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.CacheManager;
import me.welretor.events.SyncState;
import me.welretor.jobs.JobStateEvent;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.ui.CollapseButton;
import me.welretor.ui.ItemDetailsWebView;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.agenda.BookmarkButton;
import me.welretor.ui.util.UiUtils;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class CollapsableAgendaCardView extends BaseCardView {

	private RotateAnimation collapseAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
			0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	private RotateAnimation expandAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);

	/**
	 * These fields are filled by ButterKnife.bind in initViews. They are not private, so the
	 * binding class can assign them.
	 */
	@BindView(R.id.collapsable_about_parent_container)
	public View mLocationParent;
	@BindView(R.id.collapsable_about_web_card_waitlist_text)
	TextView mWaitlistTextView;
	@BindView(R.id.collapsable_about_web_card_title)
	TextView mTitle;
	@BindView(R.id.collapsable_about_web_card_collapse_button)
	CollapseButton mCollapseButton;
	@BindView(R.id.collapsable_about_web_card_subtitle)
	TextView mSubTitle;
	@BindView(R.id.collapsable_about_parent_label)
	TextView mParentLabel;
	@BindView(R.id.collapsable_about_parent)
	TextView mParent;
	@BindView(R.id.collapsable_about_location)
	TextView mLocation;
	@BindView(R.id.collapsable_about_web_card_web_view)
	ItemDetailsWebView mWebView;
	@BindView(R.id.agenda_image)
	BookmarkButton mAgendaButton;
	@BindView(R.id.agenda_card_booth_button)
	Button mBoothButton;

	private Context context;
	private Item item;
	/**
	 * Read only by setWebViewData, so it must be set before that call.
	 */
	private boolean useCollapseButton = true;
	/**
	 * Read once from the action bar color in initViews. setBooth uses it for the booth button's
	 * text and icon tint.
	 */
	private int accentColor;

	public CollapsableAgendaCardView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public CollapsableAgendaCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public void setItem(Item item) {
		this.item = item;
	}


	public void setWaitlistStateForItem(Item item) {
		boolean waitlisted = CacheManager.getInstance().isWaitlisted(item.getId());
		mWaitlistTextView.setVisibility(waitlisted ? View.VISIBLE : View.GONE);
	}

	public ItemDetailsWebView getWebView(){
		return mWebView;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setSubTitle(String subTitle) {
		mSubTitle.setText(subTitle);
	}

	/**
	 * Setting a parent also reveals the parent container.
	 */
	public void setParent(String parent) {
		mParent.setText(parent);
		mLocationParent.setVisibility(View.VISIBLE);
	}

	public void setParentClickListener(View.OnClickListener onClickListener) {
		mParent.setOnClickListener(onClickListener);
	}

	public void setUseCollapseButton(boolean value) {
		useCollapseButton = value;
	}

	public void setParentLabel(String parentLabel) {
		mParentLabel.setText(parentLabel);
	}

	public void setLocation(String location) {
		mLocation.setText(location);
	}

	public void setLocationVisibility(boolean hasLocation) {
		mLocation.setVisibility(hasLocation ? VISIBLE : GONE);
	}

	public void setWebviewClient(WebViewClient client) {
		mWebView.setWebViewClient(client);
	}

	/**
	 * A tap leads to openMap, which does nothing while item is null.
	 */
	public void setBooth(String booth) {
		mBoothButton.setTextColor(accentColor);
		mBoothButton.setText(booth);
		UiUtils.tintCompoundDrawables(mBoothButton, accentColor);
		mBoothButton.setOnClickListener(this::onBoothClicked);
	}

	private void onBoothClicked(View view) {
		openMap();
	}

	public void setBoothVisibility(boolean hasBooth) {
		mBoothButton.setVisibility(hasBooth ? VISIBLE : GONE);
	}

	/**
	 * Non-blank HTML is loaded and shown. With the collapse button on, HTML longer than 110
	 * characters, counted before unescaping, shows the button and calls expand; shorter HTML hides
	 * it. For example, 200 characters show the button and 80 hide it. With the button off, the web
	 * view gets fixed margins instead. Blank HTML only adjusts margins: subtitle margins when the
	 * location is also blank and the item has a parent, otherwise location and booth margins.
	 */
	public void setWebViewData(String html) {
		if (StringUtils.isNotBlank(html)) {
			mWebView.loadHtml(StringEscapeUtils.unescapeHtml4(html));
			mWebView.setVisibility(VISIBLE);
			if (useCollapseButton) {
				mCollapseButton.resetPadding();
				if (html.length() > 110) {
					mCollapseButton.setVisibility(VISIBLE);
					mCollapseButton.expand();
				} else {
					mCollapseButton.setVisibility(GONE);
				}
			} else {
				UiUtils.setMargins(mWebView, 16, 12, 16, 12);
				mCollapseButton.setVisibility(GONE);
			}
		} else if (StringUtils.isBlank(mLocation.getText())) {
			// item is dereferenced here, so it must already be set.
			if (!StringUtils.isBlank(item.getParentItemId())) {
				UiUtils.setMargins(mSubTitle, 16, 0, 16, 0);
			}
		} else {
			UiUtils.setMargins(mLocation, 0, 4, 0, 12);
			UiUtils.setMargins(mBoothButton, 0, 4, 0, 12);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(JobStateEvent event) {
		if (event.state == SyncState.SYNC_COMPLETE) {
			// Bookmark state can change during a sync, so the button is refreshed once the sync
			// completes.
			mAgendaButton.refresh();
		}
	}

	/**
	 * Also stores the item, so openMap and the metrics use it.
	 */
	public void bindItem(Item item, int addIcon, int addedIcon){
		this.item = item;
		mAgendaButton.bind(item, null);
		mAgendaButton.setIcons(addIcon, addedIcon);
	}

	public void setWebViewUrl(String url) {
		mWebView.loadUrl(url);
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	private void openMap() {
		if(item != null) {
			Intent intent = new Intent(context, MapsActivity.class);
			// The item id is passed under the "ARGS" extra key.
			intent.putExtra("ARGS", item.getId());
			context.startActivity(intent);
		}
	}

	private void initViews() {
		View layout = inflate(context, R.layout.collapsable_agenda_card, null);
		addView(layout);
		expandAnimation.setDuration(300);
		expandAnimation.setFillAfter(true);
		collapseAnimation.setDuration(300);
		collapseAnimation.setFillAfter(true);

		// Read before any setBooth call, which depends on it.
		accentColor = UiUtils.getActionBarColor(context);

		// Every m-prefixed field is null until this call, so the steps below must come after it.
		ButterKnife.bind(this, layout);

		mParentLabel.setText(R.string.belongs_to_label);
		mWebView.applyTransparentBackground();

		// Masking with 0x00ffffff drops the alpha byte so the format gives six hex digits. For
		// example, 0xFF757575 becomes "#757575".
		int colorInt = ContextCompat.getColor(getContext(), R.color.darker_gray_text_color) & 0x00ffffff;
		String colorStr = String.format("#%06X", colorInt);
		mWebView.setTextColor(colorStr);

		// The button's expanded state shrinks the web view. Its collapsed state restores full
		// height and records a "see more" click.
		mCollapseButton.setOnCollapseListener(new CollapseButton.CollapseListener() {
			@Override
			public void onExpanded() {
				collapseWebView();
			}

			@Override
			public void onCollapsed() {
				expandWebView();
				trackSeeMoreClick();
			}
		});

		mAgendaButton.setMetricButtonClickListener(this::trackBookmarkClick);

		mCollapseButton.setVisibility(View.GONE);
		mWebView.setVisibility(View.GONE);
		// Registration happens once per instance, at construction.
		EventBus.getDefault().register(this);
	}

	private void expandWebView() {
		ViewGroup.LayoutParams params = mWebView.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mWebView.setLayoutParams(params);
		mWebView.invalidate();
	}

	private void collapseWebView() {
		ViewGroup.LayoutParams params = mWebView.getLayoutParams();
		// LayoutParams heights are in pixels, so this is 162 px whatever the screen density.
		params.height = 162;
		mWebView.setLayoutParams(params);
		mWebView.invalidate();
	}

	private void trackSeeMoreClick() {
		MetricBuilder.create()
				.withMetricType("action")
				.withIdentifier("sessionDetailButton")
				.withProperty("Type", (Object) "descriptionCardSeeMoreButton")
				.withProperty("ItemId", item != null ? (Object) item.getId() : "")
				.send();
	}

	private void trackBookmarkClick(String itemId) {
		MetricBuilder.create()
				.withMetricType("action")
				.withIdentifier("bookmarkButton")
				.withProperty("View", (Object) "item")
				.withProperty("ItemId", (Object) itemId)
				.withProperty("AssociatedViewItemId", (Object) itemId)
				.send();
	}
}
