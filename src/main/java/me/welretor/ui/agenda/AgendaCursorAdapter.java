/*
 * Builds agenda list rows, either from a Cursor through the adapter's newView and bindView or from
 * an Item through static helpers that other screens can call. bindItem fills in the title, the
 * location or booth, the time or description text, the waitlist badge, the bookmark button and the
 * colour stripes. It also wires a row click that sends a metric and then opens the item's details
 * screen. bindRecommendedItem reuses bindItem with no placeholder, toggles a header and limits the
 * title to two lines.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.regex.Pattern;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.CacheManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils2;
import me.welretor.util.HtmlUtils;
import me.welretor.util.Logger;

public class AgendaCursorAdapter extends androidx.cursoradapter.widget.CursorAdapter {
	
	/**
	 * Context captured at construction; newView and bindView use this one rather than the context
	 * the framework passes in.
	 */
	private Context context;

	/**
	 * Non-greedy and case-insensitive, so each image tag is removed on its own; e.g. "a<IMG
	 * src=x>b" becomes "ab" before the HTML is turned into text.
	 */
	private static final Pattern imageTagPattern = Pattern.compile("<img.*?>",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Handed to BookmarkButton.bind for every row; when it is null, bindItem also sets the
	 * add/added agenda icons.
	 */
	private Drawable placeholder;

    public AgendaCursorAdapter(Context context, Cursor cursor, int flags,
                               boolean showFavorites, Drawable placeholder) {
        super(context, cursor, flags);
        WelreTorApplication.getInstance().getConfiguration().inject(this);
		this.context = context;
		this.placeholder = placeholder;
    }


	protected void releaseResources() {
	}

	/**
	 * attachToRoot is false so the list view attaches the row itself, while parent still supplies
	 * the layout params.
	 */
	public static View inflateItem(Context context, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.agenda_list_item, parent, false);
	}

	/**
	 * Rows are recycled, so each branch sets visibility, text and drawables explicitly instead of
	 * relying on the inflated defaults.
	 */
	public static void bindItem(final Context context, View view, final Item item,
                                Drawable placeholder) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openItemDetails(item, context);
			}
		});

		TextView waitlistStatus = view.findViewById(R.id.agenda_list_item_waitlist_text);
		TextView titleView = view.findViewById(R.id.agenda_list_item_title_text);
		TextView speakersView = view.findViewById(R.id.agenda_list_item_time_text);
		TextView locationView = view.findViewById(R.id.agenda_list_item_location_text);
		BookmarkButton bookmarkButton  = view.findViewById(R.id.agenda_list_bookmark_button);

		waitlistStatus.setVisibility(CacheManager.getInstance().isWaitlisted(item.getId()) ? View.VISIBLE : View.GONE);
		bookmarkButton.bind(item, placeholder);

		// Agenda icons are set only when no placeholder is given; otherwise the button keeps what
		// bind applied.
		if (placeholder == null) {
			bookmarkButton.setIcons(R.drawable.add_to_agenda, R.drawable.added_to_agenda);
		}

		// Location takes priority over booth. The location branch clears compound drawables
		// because a recycled row may still carry the booth's place pin.
		if (org.apache.commons.lang3.StringUtils.isNotBlank(item.getLocation())) {
			locationView.setVisibility(View.VISIBLE);
			locationView.setText(item.getLocation());
			locationView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (org.apache.commons.lang3.StringUtils.isNotBlank(item.getBoothIdentifier())) {
			locationView.setVisibility(View.VISIBLE);
			locationView.setText(item.getBoothIdentifier());
			locationView.setCompoundDrawablesWithIntrinsicBounds(
					androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_maps_place), null, null, null);
		} else {
			locationView.setVisibility(View.GONE);
		}

		Date endTime = item.getEndDate();
		Date startTime = item.getStartDate();

		String titleText = item.getName();
		titleView.setText(titleText);

		speakersView.setVisibility(View.VISIBLE);
		// Items with both dates show either a zoned date range in dark text once the end has
		// passed, or relative time to the end in gray text while the end is still ahead.
		if (endTime != null && startTime != null) {
			if (!DateUtils2.isInFuture(endTime)) {
				speakersView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.dark_text_color));
				titleView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.dark_text_color));
				String loadConfig = CloudConfigFileManager.loadConfig(context).getTimeZoneId();
				speakersView.setText(DateUtils2.formatDateRangeInZone(startTime, endTime, loadConfig));
			}
			else {
				speakersView.setText(DateUtils2.getRelativeTimeString(endTime));
				speakersView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.gray_text_color));
				titleView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.gray_text_color));
				locationView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.gray_text_color));
			}
		}
		else if (item.getDescription() != null) {
			String description = item.getDescription();
			String withoutHtmlImages = imageTagPattern.matcher(description).replaceAll("");
			speakersView.setText(HtmlUtils.fromHtml(withoutHtmlImages).toString());
		}
		else {
			speakersView.setVisibility(View.GONE);
		}

		String colorString = item.getColors();
		// split returns null for null input. Each parsed colour becomes a stripe of height 0 and
		// weight 1, so n colours share the indicator evenly; "#FF0000,#00FF00" gives two halves.
		// An unparseable colour is logged and skipped while the others are still drawn.
		String[] colors = org.apache.commons.lang3.StringUtils.split(colorString, ",");
		LinearLayout indicator = view.findViewById(R.id.agenda_list_item_side_indicator);
		// Clears stripes left on a recycled row before new ones are added.
		indicator.removeAllViews();
		if (colors != null && colors.length > 0) {
			for (String color : colors) {
				try {
					View v = new View(context);
					v.setBackgroundColor(Color.parseColor(color));
					indicator.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
				} catch (Exception e) {
					Logger.error(Logger.DEFAULT_TAG, e.getMessage(), e);
				}
			}
		}
	}

	/*
	 * Binds an item row and shows or hides the recommended header
	 */
	public static void bindRecommendedItem(Context context, View view, Item item, boolean showRecommendedHeader) {
		TextView recommendHeader = view.findViewById(R.id.recommended_session_header);
		if (showRecommendedHeader)
			recommendHeader.setVisibility(View.VISIBLE);
		else
			recommendHeader.setVisibility(View.GONE);

		// A null placeholder means recommended rows always get the agenda icons.
		bindItem(context, view, item, null);

		TextView titleView = view.findViewById(R.id.agenda_list_item_title_text);
		if (titleView != null) {
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setMaxLines(2);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflateItem(this.context, parent);
	}

	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {
		Item item = new Item(cursor, true);
		bindItem(this.context, view, item, placeholder);
	}

	/**
	 * The click metric is sent before the details activity starts.
	 */
	protected static void openItemDetails(final Item item, Context context) {
		Intent intent = ItemDetailsFragmentActivity.newIntent(item.getId(), context);
		trackItemClick(item);
		context.startActivity(intent);
	}

	private static void trackItemClick(Item item) {
		MetricBuilder builder = MetricBuilder.create()
				.withMetricType("action")
				.withIdentifier("itemButton")
				.withProperty("ItemId", (Object) item.getId())
				.withProperty("View", (Object) "list");

		// -1 means no algorithm id, so the property is left out; HeaderId is likewise added only
		// when non-empty.
		if (item.getAlgorithmId() != -1) {
			builder.withProperty("AlgorithmId", Integer.valueOf(item.getAlgorithmId()));
		}
		if (org.apache.commons.lang3.StringUtils.isNotEmpty(item.getHeaderId())) {
			builder.withProperty("HeaderId", (Object) item.getHeaderId());
		}
		builder.send();
	}
}
