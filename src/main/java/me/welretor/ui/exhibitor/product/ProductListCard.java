/*
 * A list card of an exhibitor's products, built on ListCardView. bind stores the item id and
 * exhibitor UID, sets an item-count subtitle when the list is non-null, and passes the products to
 * bindItems. createItemView builds a fixed-size ProductCard for each product. While attached, the
 * card receives visible-position updates and asks each newly seen product's card to send its
 * impression once. The card-level click opens the product grid for the exhibitor.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.ProductTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.cards.ListCardView;

public class ProductListCard extends ListCardView<ProductTable> implements ListCardView.ImpressionListener{

    private String itemId;
    /**
     * Product ids whose impression has already been sent by this card instance, so a product is
     * logged at most once even if it scrolls out of view and back.
     */
    private Set<String> trackedProductIds = new HashSet<>();
    private String exhibitorUID;

    public ProductListCard(Context context) {
        super(context);
    }

    public ProductListCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductListCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(List<ProductTable> products, String itemId, String exhibitorUID, String description){
        this.itemId = itemId;
        this.exhibitorUID = exhibitorUID;
        if(products != null) {
            // Three products give the items plural for quantity 3; a null list leaves subtitle
            // unchanged.
            subtitle = getResources().getQuantityString(R.plurals.items, products.size(), products.size());
        }
        bindItems(products, description);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Visibility updates arrive only while attached; the listener is cleared again in
        // onDetachedFromWindow.
        setVisibleItemsListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearVisibleItemsListener();
    }

    @Override
    public void onVisibleItemsChanged(Set<Integer> positions) {
        for (int position : positions) {
            // Positions index both items and the child from getItemAt. That child is cast to
            // ProductCard because createItemView only creates ProductCards.
            ProductTable productTable = items.get(position);
            if (!trackedProductIds.contains(productTable.getProductId())) {
                trackedProductIds.add(productTable.getProductId());
                ProductCard productCard = (ProductCard)getItemAt(position);
                productCard.applyCardStyle();
            }
        }
    }

    @Override
    public View createItemView(ProductTable listItem, int position) {
        ProductCard card = new ProductCard(context);
        // "item" becomes the View property of the product card's metrics.
        card.bind(listItem, itemId, "item");
        // The width and height come from dimension resources and are truncated to whole pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.product_list_simple_card_width), (int) context.getResources().getDimension(R.dimen.product_list_simple_card_height));
        card.setLayoutParams(layoutParams);
        return card;
    }

    @Override
    public void trackImpression() {
        // Logs one impression for the whole list card, with Count set to the number of bound
        // products.
        MetricBuilder.create().withMetricType("impression")
                .withIdentifier("exhibitorProductCard")
                .withProperty("ItemId", itemId)
                .withProperty("Count", items.size()).send();
    }

    @Override
    public OnClickListener createClickListener(List<ProductTable> listItems) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the grid for the exhibitor rather than for a single product, then logs the
                // view-all action.
                context.startActivity(ProductGridFragmentActivity.createIntent(context, itemId, exhibitorUID));
                trackViewAllClick();
            }
        };
    }
    private void trackViewAllClick() {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("exhibitorProfileButton")
                .withProperty("ItemId", itemId)
                .withProperty("Type", "productCardViewAll")
                .send();
    }
}
