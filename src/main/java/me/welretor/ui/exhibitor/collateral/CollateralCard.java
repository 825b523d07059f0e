/*
 * A card that lists an exhibitor's collateral. Each row is a CollateralItemRow bound with the item
 * id, the exhibitor uid and the card's view tracker constant. showCollateral must run before rows
 * are created, because it stores both ids that the rows, the view-all listener and the metrics all
 * read. The impression metric summarises only the visible rows, and the view-all listener opens
 * the full collateral list for the same ids.
 */
package me.welretor.ui.exhibitor.collateral;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.db.tables.CollateralTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.cards.ListCardView;

public class CollateralCard extends ListCardView<CollateralTable> {

    private String itemId;
    private String exhibitorUid;

    public CollateralCard(Context context) {
        this(context, null);
    }

    public CollateralCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollateralCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showCollateral(List<CollateralTable> collateral, String itemId, String exhibitorUid, String exhibitorName) {
        this.itemId = itemId;
        this.exhibitorUid = exhibitorUid;
        if (collateral != null) {
            // Builds the plural subtitle from the list size: three items passes 3 both as the
            // quantity and as the format argument. For a null list, the subtitle keeps its earlier
            // value.
            subtitle = getResources().getQuantityString(R.plurals.items, collateral.size(), collateral.size());
        }
        bindItems(collateral, exhibitorName);
    }

    @Override
    public View createItemView(CollateralTable colleteral, int position) {
        CollateralItemRow collateralItemRow = new CollateralItemRow(context);
        // Rows drawn inside the card report getViewTrackerConstant() as their View, while rows in
        // the full list report "list".
        collateralItemRow.bind(colleteral, itemId, exhibitorUid, getViewTrackerConstant());
        return collateralItemRow;
    }

    @Override
    public void trackImpression() {
        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("exhibitorCollateralCard")
                .withProperty("ItemId", (Object) itemId)
                .withProperty("Collateral", buildCollateralSummaries())
                .send();
    }

    @Override
    public View.OnClickListener createClickListener(final List<CollateralTable> items) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ids are passed on to the list screen, which needs the item id for its query
                // and the exhibitor uid for the rows it binds.
                context.startActivity(CollateralListFragmentActivity.createIntent(context, itemId, exhibitorUid));
                trackViewAll();
            }
        };
    }

    private void trackViewAll() {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("exhibitorProfileButton")
                .withProperty("ItemId", (Object) itemId)
                .withProperty("Type", (Object) "collateralCardViewAll")
                .send();
    }

    /**
     * Summarises only the first visibleRowCount entries of items, the rows the card draws.
     */
    private List<ScreenTypeResolver.ContentEntry> buildCollateralSummaries() {
        List<ScreenTypeResolver.ContentEntry> items = new ArrayList<>();
        // Items are read by index up to visibleRowCount, so that count must not exceed the size of
        // items.
        for (int i = 0; i < visibleRowCount; i++) {
            CollateralTable model= this.items.get(i);
            items.add(new ScreenTypeResolver.ContentEntry(model.getName(),
                    model.getFile(),
                    model.getPreviewImageUrl(),
                    model.getCollateralId()));
        }
        return items;
    }
}
