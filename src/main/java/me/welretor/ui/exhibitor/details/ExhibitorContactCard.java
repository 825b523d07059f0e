/*
 * Lists an exhibitor's contact channels (website, email, phone, LinkedIn, Twitter, Facebook) as
 * ContactCardListItem rows, one row for each non-blank field. Tapping a row starts an intent and
 * sends an action metric. setData stores the details, rebuilds the rows after the layout's first
 * child, and hides the card when no row was added. It then sends an impression metric listing the
 * channels present. The impression flag lives on the card instance, so only the first setData can
 * report, and later calls stay silent even when the first had nothing to send.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.SessionHolder;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.phone.UrlFragmentActivity;
import me.welretor.ui.util.UiUtils;

import org.apache.commons.lang3.StringUtils;

public class ExhibitorContactCard extends BaseCardView {

    @BindView(R.id.contact_card_root_layout)
    LinearLayout mRootLayout;
    private Context context;
    private ExhibitorDetails details;
    /**
     * Set by the first trackImpression that has details, whether or not a metric was actually
     * sent.
     */
    private boolean impressionTracked = false;
    /**
     * Reset at the start of each rebuild and set by addItem, so after populateItems it tells
     * whether any row exists.
     */
    private boolean hasItems;

    public ExhibitorContactCard(Context context) {
        this(context, null);
    }

    public ExhibitorContactCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExhibitorContactCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        applyCardStyle();
    }

    /**
     * details must be non-null, since populateItems reads its fields without a check.
     */
    public void setData(ExhibitorDetails details) {
        this.details = details;
        populateItems();
        trackImpression();
    }

    private void applyCardStyle() {
        // The inflated layout must contain contact_card_root_layout with at least one child, which
        // every rebuild keeps.
        inflate(context, R.layout.card_contact, this);
        ButterKnife.bind(this);
    }

    private void populateItems() {
        clearItems();
        hasItems = false;

        // The website row shows the raw URL as its title, while the click lowercases it before
        // building the intent.
        if (StringUtils.isNotBlank(details.websiteUrl)) {
            addItem(R.drawable.ic_website, details.websiteUrl, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracked before starting the activity, so the metric is sent even if the
                    // launch throws. The email and phone rows track only after a successful start.
                    trackProfileAction("web");
                    Intent intent = ImageUtils.createUrlIntent(context, details.websiteUrl.toLowerCase());
                    context.startActivity(intent);
                }
            });
        }

        if (StringUtils.isNotBlank(details.email)) {
            addItem(R.drawable.ic_envelope, details.email, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The session's event name is formatted into the string passed as the second
                    // argument of the email intent.
                    String exhibitorName = SessionHolder.getInstance(context).getSession().getEventName();
                    Intent intent = UiUtils.createEmailIntent(details.email, context.getString(R.string.an_attendee_from_x_sent_you_a_message,exhibitorName), null, null);
                    context.startActivity(intent);
                    trackProfileAction("email");
                }
            });
        }

        if (StringUtils.isNotBlank(details.phoneNumber)) {
            addItem(R.drawable.ic_telephone, details.phoneNumber, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL with a tel: URI opens the dialer with the number filled in,
                    // without placing the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + details.phoneNumber));
                    context.startActivity(intent);
                    trackProfileAction("phone");
                }
            });
        }

        if (StringUtils.isNotBlank(details.linkedInUrl)) {
            // Social rows show a fixed localized label rather than the URL, and open the link in
            // UrlFragmentActivity.
            addItemRes(R.drawable.linkedin, R.string.linkedin, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = UrlFragmentActivity.newIntent(context, details.linkedInUrl);
                    context.startActivity(intent);
                    trackSocialAction("linkedIn");
                }
            });
        }

        if (StringUtils.isNotBlank(details.twitterUrl)) {
            addItemRes(R.drawable.twitter, R.string.twitter, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored Twitter value is passed through ImageUtils.getTwitterUrl before
                    // it is opened.
                    Intent intent = UrlFragmentActivity.newIntent(context, ImageUtils.getTwitterUrl(details.twitterUrl));
                    context.startActivity(intent);
                    trackSocialAction("twitter");
                }
            });
        }

        if (StringUtils.isNotBlank(details.facebookUrl)) {
            addItemRes(R.drawable.facebook, R.string.facebook, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = UrlFragmentActivity.newIntent(context, details.facebookUrl);
                    context.startActivity(intent);
                    trackSocialAction("facebook");
                }
            });
        }
        // Only hides the card; nothing here makes it visible again.
        if (!hasItems) {
            setVisibility(GONE);
        }
    }

    /**
     * Removes every child from index 1 on; for example, 4 children means 3 views removed, starting
     * at index 1.
     */
    private void clearItems() {
        // Keep the first child view.
        mRootLayout.removeViews(1, mRootLayout.getChildCount() - 1);
    }

    /**
     * Resolves the string resource to text, then uses the same path as addItem.
     */
    private void addItemRes(@DrawableRes int iconRes, @StringRes int title, OnClickListener clickListener) {
        addItem(iconRes, context.getString(title), clickListener);
    }

    private void addItem(@DrawableRes int iconRes, String title, OnClickListener clickListener) {
        hasItems = true;
        ContactCardListItem item = new ContactCardListItem(context);
        item.bind(iconRes, title, clickListener);
        mRootLayout.addView(item);
    }

    /**
     * The list order (website as "exhibitorLink", email, phone, LinkedIn, Facebook, Twitter)
     * follows these checks, not the row order, where Twitter comes before Facebook.
     */
    private void trackImpression() {
        if (details != null && !impressionTracked) {
            impressionTracked = true;
            List<String> displayModes = new ArrayList<>();
            if (StringUtils.isNotBlank(details.websiteUrl)) {
                displayModes.add("exhibitorLink");
            }
            if (StringUtils.isNotBlank(details.email)) {
                displayModes.add("email");
            }
            if (StringUtils.isNotBlank(details.phoneNumber)) {
                displayModes.add("phone");
            }
            if (StringUtils.isNotBlank(details.linkedInUrl)) {
                displayModes.add("linkedIn");
            }
            if (StringUtils.isNotBlank(details.facebookUrl)) {
                displayModes.add("facebook");
            }
            if (StringUtils.isNotBlank(details.twitterUrl)) {
                displayModes.add("twitter");
            }
            // With no channels the flag is still set and no impression is ever sent for this card.
            if (!displayModes.isEmpty()) {
                MetricBuilder.create()
                        .withMetricType("impression")
                        .withIdentifier("exhibitorContactCard")
                        .withProperty("ItemId", details.itemKey)
                        .withProperty("Display", displayModes)
                        .send();
            }
        }
    }

    /**
     * Used for the web, email and phone rows; nothing is sent when details is null.
     */
    private void trackProfileAction(String trackType) {
        if (details != null) {
            MetricBuilder.create()
                    .withMetricType("action")
                    .withIdentifier("exhibitorProfileButton")
                    .withProperty("ItemId", details.itemKey)
                    .withProperty("Type", trackType)
                    .send();
        }
    }

    /**
     * Social actions carry neither an item id nor a details check, only the fixed view "item" and
     * the network type.
     */
    private void trackSocialAction(String trackType) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("socialNetworkButton")
                .withProperty("View", "item")
                .withProperty("Type", trackType)
                .send();
    }
}
