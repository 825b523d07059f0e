/*
 * A single clickable row for one collateral file, used both inside the exhibitor card and in the
 * full collateral list. The constructor inflates the layout, binds the thumbnail and name views,
 * and injects the job manager and the AuthProvider. bind then fills the row and stores the ids and
 * the view name that every later action and metric uses. A tap opens a bottom sheet offering
 * download and share, plus two email options when the signed-in user has an email address.
 * CollateralMenuListener maps the chosen entry id to its action and sends a matching metric.
 */
package me.welretor.ui.exhibitor.collateral;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.db.tables.CollateralTable;
import me.welretor.jobs.EmailCollateralJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile2;
import me.welretor.util.HtmlUtils;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;
import me.welretor.util.auth.AuthProvider;
import me.welretor.ui.util.UiUtils;

import org.apache.commons.lang3.StringUtils;

public class CollateralItemRow extends RelativeLayout {

    private CollateralTable collateral;
    private Context context;

    private String itemId;
    private String exhibitorUid;
    /**
     * Injected in setUpView through the application configuration; used only to queue email
     * collateral jobs.
     */
    @Inject
    JobManagerSingleton emailSender;
    private String viewName;
    /**
     * Injected together with emailSender; receives the download intent and its URL before the
     * viewer is started.
     */
    @Inject
    AuthProvider linkHelper;

    @BindView(R.id.collateral_list_item_thumbnail)
    ImageView mThumbnail;
    @BindView(R.id.collateral_list_item_text)
    TextView mFileName;


    public CollateralItemRow(Context context) {
        this(context, null);
    }

    public CollateralItemRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollateralItemRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // setUpView must run here, before any bind, because bind writes to mThumbnail and
        // mFileName, which ButterKnife sets inside setUpView.
        setUpView();
    }

    /**
     * Can be called again on a reused row. Every stored field and the click listener are replaced,
     * so later actions and metrics refer to the new collateral.
     */
    public void bind(final CollateralTable collateral, String itemId, String exhibitorUid, String viewName) {
        this.collateral = collateral;
        this.itemId = itemId;
        this.exhibitorUid = exhibitorUid;
        this.viewName = viewName;
        try {
            // When Picasso rejects the preview URL with IllegalArgumentException, the error is
            // logged and the thumbnail cleared, so a reused row does not keep showing an older
            // image.
            PicassoProvider.getPicasso(context).load(collateral.getPreviewImageUrl()).into(mThumbnail);
        } catch (IllegalArgumentException e) {
            Logger.logException("Image URL is null", e);
            mThumbnail.setImageDrawable(null);
        }
        mFileName.setText(buildTitle(collateral));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(collateral);
                trackMenuOpen();
            }
        });
    }

    private void setUpView() {
        inflate(context, R.layout.collateral_list_item, this);
        // Keeps the row at least one touchable size tall, however short its text is.
        setMinimumHeight((int) getResources().getDimension(R.dimen.min_touchable_size));
        setBackgroundResource(R.drawable.v3_transparent_button_background_selector);
        int padding = (int) getResources().getDimension(R.dimen.card_inside_padding);
        setPadding(padding, padding, padding, padding);

        ButterKnife.bind(this);
        // Fills emailSender and linkHelper. Together with the ButterKnife bind above, this runs
        // once per row, at construction.
        WelreTorApplication.getInstance().getConfiguration().inject(this);
    }

    private Spanned buildTitle(CollateralTable collateral) {
        StringBuilder title = new StringBuilder();
        title.append(collateral.getName()).append(" ");
        // Appends the upper-cased extension in a small bold parenthesised suffix. For example,
        // name "Brochure" with extension "pdf" renders as "Brochure (PDF)".
        title.append("<small><b style=\"color: #9F9F9F\">(").append(StringUtils.upperCase(collateral.getFileExtension())).append(")</b></small>");
        return HtmlUtils.fromHtml(title.toString());
    }

    private void showMenu(CollateralTable item) {
        int wtColor = UiUtils.getActionBarColor(context);
        // The cast requires the row to be created with an Activity context, because the bottom
        // sheet builder takes an Activity.
        com.cocosw.bottomsheet.BottomSheet.Builder builder = new com.cocosw.bottomsheet.BottomSheet.Builder((Activity) context);
        builder.sheet(R.id.collateral_download,
                UiUtils.getTintedDrawable(R.drawable.ic_action_download, context, wtColor),
                context.getString(R.string.download));

        // The two email entries are added together or not at all. getUserEmail reads the stored
        // global user again on each call.
        if (StringUtils.isNotBlank(getUserEmail())) {
            builder.sheet(R.id.collateral_email_single,
                    UiUtils.getTintedDrawable(R.drawable.ic_action_email, context, wtColor),
                    context.getString(R.string.email_to, getUserEmail()));
            builder.sheet(R.id.collateral_email_all,
                    UiUtils.getTintedDrawable(R.drawable.ic_action_email, context, wtColor),
                    context.getString(R.string.email_all));
        }
        builder.sheet(R.id.collateral_share,
                UiUtils.getTintedDrawable(R.drawable.ic_social_share, context, wtColor),
                context.getString(R.string.share))
                .listener(new CollateralMenuListener(item))
                .show();
    }

    private String getUserEmail() {
        // Returns an empty string instead of null when there is no user or the address is blank,
        // which callers test with isNotBlank.
        String emailAddress = "";
        UserProfile2 user = AppPreferences.getGlobalUser(context);
        if (user != null && StringUtils.isNotBlank(user.getEmailAddress())) {
            emailAddress = user.getEmailAddress();
        }
        return emailAddress;
    }

    private void downloadCollateral(CollateralTable collateral) {
        String dataUrl = collateral.getDataUrl();
        // Opens the data URL with ACTION_VIEW, after the intent and the URL have been passed to
        // linkHelper.attachToIntent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataUrl));
        linkHelper.attachToIntent(intent, dataUrl);
        context.startActivity(intent);
    }

    private void emailCollateral(CollateralTable collateral) {
        // Queues the job with the exhibitor uid and one collateral id, where emailAll passes null
        // instead. The toast appears as soon as the job is queued.
        emailSender.addJob(new EmailCollateralJob(exhibitorUid, collateral.getCollateralId()));
        Toast.makeText(getContext(), getContext().getString(R.string.collateral_email_sent), Toast.LENGTH_LONG).show();
    }

    private void emailAll() {
        emailSender.addJob(new EmailCollateralJob(exhibitorUid, null));
        Toast.makeText(getContext(), getContext().getString(R.string.collateral_email_sent), Toast.LENGTH_LONG).show();
    }

    private void shareCollateral(CollateralTable collateral) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the file value, a newline, then the data URL.
        sendIntent.putExtra(Intent.EXTRA_TEXT, collateral.getFile() + "\n" + collateral.getDataUrl());
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

    private class CollateralMenuListener implements DialogInterface.OnClickListener {
        private CollateralTable collateral;

        public CollateralMenuListener(CollateralTable collateral) {
            this.collateral = collateral;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The ids are the sheet entries from showMenu. Each case performs its action first and
            // then records it with its own Type string; any other id does nothing.
            switch (which) {
                case R.id.collateral_download:
                    downloadCollateral(collateral);
                    trackAction("download");
                    break;
                case R.id.collateral_email_all:
                    emailAll();
                    trackAction("emailall");
                    break;
                case R.id.collateral_email_single:
                    emailCollateral(collateral);
                    trackAction("email");
                    break;
                case R.id.collateral_share:
                    shareCollateral(collateral);
                    trackAction("share");
                    break;
            }
        }
    }

    /**
     * Sent when the sheet opens, before any choice is made. trackAction sends the same properties
     * with the chosen Type instead of "menu".
     */
    private void trackMenuOpen() {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("exhibitorCollateralButton")
                .withProperty("ItemId", (Object) itemId)
                .withProperty("Collateral", new ScreenTypeResolver.ContentEntry(collateral.getName(),
                                collateral.getFile(),
                                collateral.getPreviewImageUrl(),
                                collateral.getCollateralId()))
                .withProperty("View", (Object) viewName)
                .withProperty("Type", (Object) "menu")
                .send();
    }

    private void trackAction(String type) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("exhibitorCollateralButton")
                .withProperty("ItemId", (Object) itemId)
                .withProperty("Collateral", new ScreenTypeResolver.ContentEntry(collateral.getName(),
                                collateral.getFile(),
                                collateral.getPreviewImageUrl(),
                                collateral.getCollateralId()))
                .withProperty("View", (Object) viewName)
                .withProperty("Type", (Object) type)
                .send();
    }
}
