/*
 * Builds a card of tappable link rows, each with text and an optional icon, that launch a given
 * Intent. Rows fill a main list up to a cutoff, and later rows go into a second container toggled
 * by a collapse button. The styling flags and the cutoff are read as each row is added, so they
 * must be set before adding links to affect them. A tap starts the Intent only if it resolves and
 * otherwise shows a toast; when the Intent carries both file-id extras, the tap also sends an
 * attachment metric.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.welretor.analytics.MetricBuilder;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.CollapseButton;
import me.welretor.ui.util.UiUtils;

import org.apache.commons.lang3.StringUtils;

public class CollapsableLinksCardView extends BaseCardView {
	private TextView titleView;
	private LinearLayout linksContainer;
	private LinearLayout collapsableLinksContainer;
	private CollapseButton collapseButton;

	/**
	 * Defaults: link text is coloured and not bold, collapsing is on, and the cutoff is 3 links.
	 */
	private boolean colorLinkText = true;
	private boolean boldLinkText = false;
	private boolean collapsable = true;
	private int collapseCutoff = 3;

	/**
	 * Kept for inflating rows, resolving strings and starting activities when a row is tapped.
	 */
	private Context context;

	public CollapsableLinksCardView(Context context) {
		super(context);
		this.context = context;
		// Inflation and view lookups happen here, so titleView and the containers exist before any
		// setter or add call.
		applyCardStyle();
	}

	public CollapsableLinksCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyCardStyle();
	}

	public void setTitle(String title) {
		// With a blank title, the title view is hidden instead of set.
		if(StringUtils.isNotBlank(title)) {
			titleView.setVisibility(VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(GONE);
		}
		
	}

	/**
	 * Read in bindItemText as each row is added, so rows that are already added keep their old
	 * styling.
	 */
	public void setColorLinkText(boolean colorLinkText) {
		this.colorLinkText = colorLinkText;
	}

	public void setBoldLinkText(boolean boldLinkText) {
		this.boldLinkText = boldLinkText;
	}

	/**
	 * Checked on each add in addItemToList, so turning it off later leaves rows that are already
	 * in the overflow container where they are.
	 */
	public void setCollapsable(boolean collapsable) {
		this.collapsable = collapsable;
	}

	public void setCollapseCutoff(int collapseCutoff) {
		this.collapseCutoff = collapseCutoff;
	}

	public void addLinkFromResource(int stringRes, final Intent intent, final Drawable icon) {
		// getString throws Resources.NotFoundException when the id has no string resource.
		final String linkText = context.getResources().getString(stringRes);
		addLinkItem(linkText, intent, icon);
	}

	private void applyCardStyle() {
		// Inflated with no parent and then added, so the layout_ attributes on the layout's root
		// are not applied to it.
		View v = inflate(context, R.layout.links_card, null);
		addView(v);

		setPadding(0, 0, 0, 0);

		// These lookups only work after the layout above has been added.
		titleView = (TextView) findViewById(R.id.links_card_title);
		linksContainer = (LinearLayout) findViewById(R.id.links_card_list_container);
		collapsableLinksContainer = (LinearLayout) findViewById(R.id.links_card_collapsable_list_container);
		collapseButton = (CollapseButton) findViewById(R.id.links_card_collapse_button);

		collapseButton.setOnCollapseListener(new CollapseButton.CollapseListener() {
			@Override
			public void onExpanded() {
				collapsableLinksContainer.setVisibility(View.GONE);
			}

			@Override
			public void onCollapsed() {
				collapsableLinksContainer.setVisibility(View.VISIBLE);
			}
		});
	}

	private void addLinkItem(final String itemText, final Intent intent, 
			final Drawable icon) {

		View item = inflate(context, R.layout.links_card_item, null);

		bindItemText(item, itemText);

		ImageView imageView = item.findViewById(R.id.links_card_item_image);
		// A null icon hides the image view, so the text has the row to itself.
		if(icon == null) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(icon);
		}

		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When this check fails, nothing is started and only the toast is shown.
				if(ImageUtils.isIntentResolvable(context, intent)) {
					final String fileId = intent.getStringExtra("item_file_id");
					final String itemId = intent.getStringExtra("item_file_item_id");
					// Both extras must be present for the metric. A row with only one of them
					// still opens but is not tracked.
					if(fileId != null && itemId != null) {
						trackAttachmentClick(fileId, itemId);
					}

					context.startActivity(intent);
				} else {
					Toast.makeText(context, context.getString(R.string.action_cannot_be_handled), Toast.LENGTH_SHORT).show();
				}
			}
		});

		addItemToList(item);
	}

	/**
	 * Each link adds two children, a divider then the item. With the default cutoff of 3, the
	 * first 3 links (6 children) go to linksContainer. The 4th and later go to the overflow
	 * container and show the collapse button. A card that is not collapsable keeps every link in
	 * linksContainer.
	 */
	private void addItemToList(View item) {
		if(collapsable && linksContainer.getChildCount() >= (collapseCutoff * 2)) {
			// Nothing in this class hides the button again, so it stays visible once any row
			// overflows.
			collapseButton.setVisibility(VISIBLE);

			// The divider is inflated straight into the container just before its item, so each
			// divider sits above its link.
			LayoutInflater.from(context).inflate(R.layout.card_divider, collapsableLinksContainer);
			collapsableLinksContainer.addView(item);
		} else {
			LayoutInflater.from(context).inflate(R.layout.card_divider, linksContainer);
			linksContainer.addView(item);
		}
	}

	private void bindItemText(View item, String text) {
		TextView textView = item.findViewById(R.id.links_card_item_text);

		int actionBarColor = UiUtils.getActionBarColor(context);
		textView.setText(text);

		if(colorLinkText) {
			textView.setTextColor(actionBarColor);
		}

		if(boldLinkText) {
			textView.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}

	/**
	 * Every metric sent from here has Type "file". The ids come from the Intent extras read in the
	 * click handler.
	 */
	private void trackAttachmentClick(final String fileId, final String itemId) {
		MetricBuilder.create()
		.withMetricType("action")
		.withIdentifier("attachmentButton") 
		.withProperty("ItemId", (Object) itemId)
		.withProperty("FileId", (Object) fileId)
		.withProperty("Type", (Object) "file")
		.send();
	}

}
