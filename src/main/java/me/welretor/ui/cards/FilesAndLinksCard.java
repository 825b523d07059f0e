/*
 * Lists a session's files and links as tappable rows, using ListCardView's divider layout.
 * bindFiles uses the file count to decide whether the card gets a plural subtitle and a footer
 * "view all" in place of the header one, then hands the list to the base class, which builds the
 * rows through createItemView. A row tap records a metric and opens the attachment through
 * IntentLauncher with fileDownloader, while "view all" opens the session's full file list. No
 * impression metric is sent for this card.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import me.welretor.AgendaSyncManager;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.ItemFile;
import me.welretor.ui.itemlists.SessionFileLinksListFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.IntentLauncher;
import me.welretor.util.auth.AuthProvider;

import org.apache.commons.lang3.StringUtils;

public class FilesAndLinksCard extends ListCardView<ItemFile> {

    /**
     * Not assigned in this class. It is package-private and is passed along with each attachment
     * open.
     */
    AuthProvider fileDownloader;

    /**
     * Read from index 1 of the ListCardView styleable, the same index the base class reads as
     * maxListItems, with a default of 0.
     */
    private int showAllThreshold;
    private String sessionId;
    private String sessionName;

    public FilesAndLinksCard(Context context) {
        this(context, null);
    }

    public FilesAndLinksCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilesAndLinksCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Read in the styles and attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, AgendaSyncManager.Styleables.ListCardView);
        // With the default of 0, any non-empty list exceeds the threshold.
        showAllThreshold = a.getInt(1, 0);
        // Recycling frees the TypedArray, so it must not be read after this line.
        a.recycle();

        WelreTorApplication
                .getInstance()
                .getConfiguration()
                .inject(this);
    }

    public void bindFiles(List<ItemFile> files, final String sessionId, final String viewTrackerConstant, final String sessionName) {
        this.sessionId = sessionId;
        this.sessionName = sessionName;

        boolean showAllInFooter = false;
        // Example: a threshold of 3 and 5 files give footer mode and a subtitle built from the
        // plural resource with 5. With 3 files or fewer the card keeps header mode and whatever
        // subtitle was already set. Null files skip this block, and the base class then hides the
        // card.
        if(files != null && files.size() > showAllThreshold) {
            showAllInFooter = true;
            subtitle = getResources().getQuantityString(R.plurals.files, files.size(), files.size());
        }

        // The base class calls createClickListener and refresh from here, so sessionId and
        // sessionName must already be stored above.
        bindItemsWithDividers(files, viewTrackerConstant, showAllInFooter);
    }

    @Override
    public View createItemView(final ItemFile item, final int i) {
        View itemView = inflate(context, R.layout.list_card_simple_item, null);
        TextView tv = itemView.findViewById(R.id.list_card_simple_item_text);

        // Shows the URL instead of the name when the name is blank.
        String itemText = StringUtils.isBlank(item.getName()) ? item.getUrl() : item.getName();
        // Capping the text at two lines keeps a long URL from stretching the row.
        tv.setMaxLines(2);
        tv.setText(itemText);
        tv.setTextColor(UiUtils.getActionBarColor(context));

        setItemClickListener(itemView, item, i);

        return itemView;
    }

    @Override
    public void trackImpression() {}

    @Override
    public OnClickListener createClickListener(List<ItemFile> files) {
        // Never null, so the base class always compares the list size with its limits to decide
        // whether to show "view all".
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                trackViewAllClick();

                context.startActivity(SessionFileLinksListFragmentActivity.createIntent(context, sessionId, sessionName));
            }
        };
    }

    private void trackViewAllClick() {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("sessionDetailButton")
                .withProperty("Type", (Object) "linkAndFileCardViewAll")
                .withProperty("ItemId", (Object) sessionId)
                .send();
    }

    private void setItemClickListener(final View itemView, final ItemFile item, final int i) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackFileClick(sessionId, item, i);
                // The metric is sent before the attachment is opened.
                IntentLauncher.openAttachment(context, fileDownloader, item.getUrl(), item.rowId, item.downloaded);
            }
        });
    }

    private void trackFileClick(final String viewId, final ItemFile item, final int index) {
        // The session id passed in as viewId fills both ItemId and AssociatedViewItemId.
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("attachmentButton")
                .withProperty("FileId", (Object) item.getId())
                .withProperty("Type", (Object) "file")
                .withProperty("View", (Object) "item")
                .withProperty("Index", Integer.valueOf(index))
                .withProperty("ItemId", (Object) viewId)
                .withProperty("AssociatedViewItemId", (Object) viewId)
                .send();
    }
}
