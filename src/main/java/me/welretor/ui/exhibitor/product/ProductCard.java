/*
 * A compact product tile that shows the first product image and the product name. The constructors
 * inflate card_product_simple and bind its views. bind() stores the product, item id and view
 * name, then fills the views. Those stored values are shared by two paths: the click handler,
 * which opens the product pager activity and logs an action metric, and applyCardStyle, which logs
 * an impression metric when called. bind must run before applyCardStyle, because that method reads
 * the product and its image list directly.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.db.tables.ProductTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;

public class ProductCard extends BaseCardView {

    /**
     * ButterKnife sets these two fields through ProductCard_ViewBinding during initView, so the
     * ids must exist in card_product_simple.
     */
    @BindView(R.id.product_card_image)
    ImageView mImageView;

    @BindView(R.id.product_card_text)
    TextView mNameTextView;


    /**
     * Kept for inflating the layout, getting the Picasso instance and starting the details
     * activity.
     */
    private Context context;
    private ProductTable product;
    /**
     * Sent as the View property of the impression and click metrics; ProductListCard passes
     * "item".
     */
    private String viewName;
    private String itemId;

    public ProductCard(Context context) {
        this(context, null);
    }

    public ProductCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so the layout is inflated and the views are bound once
     * per instance, before any bind call.
     */
    public ProductCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void bind(ProductTable product, String itemId, String viewName) {
        this.product = product;
        this.itemId = itemId;
        this.viewName = viewName;
        bindData();
    }

    /**
     * Sends an impression metric. ImageFileName is the first image URL, or an empty string when
     * the image list is empty. Expects bind to have set a product whose image list is non-null.
     */
    public void applyCardStyle() {
        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("exhibitorProduct")
                .withProperty("ItemId", itemId)
                .withProperty("View", viewName)
                .withProperty("ImageFileName", product.getImageList().isEmpty()?"": product.getImageList().get(0))
                .withProperty("Product", new ScreenTypeResolver.ItemReference(product))
                .send();
    }

    private void initView() {
        inflate(context, R.layout.card_product_simple, this);
        ButterKnife.bind(this);
    }

    /**
     * Returns early while no product is set, leaving the views as inflated.
     */
    private void bindData() {
        if (product == null) {
            return;
        }

        // With at least one image, Picasso loads the first URL into the image view. Otherwise any
        // pending Picasso load for that view is cancelled and the image is cleared, so an earlier
        // request cannot land on this card later.
        if (product.getImageList() != null && !product.getImageList().isEmpty()) {
            try {
                PicassoProvider.getPicasso(context)
                        .load(product.getImageList().get(0))
                        .into(mImageView);
            } catch (IllegalArgumentException e) {
                // A URL that Picasso rejects raises IllegalArgumentException; it is only logged
                // and the image view keeps whatever it showed.
                Logger.logException("Image URL is null", e);
            }
        } else {
            PicassoProvider.getPicasso(context).cancelRequest(mImageView);
            mImageView.setImageDrawable(null);
        }

        mNameTextView.setText(product.getName());

        // The listener reads the card's fields at click time, so it acts on the last bound
        // product. It passes the product and exhibitor ids so the pager activity can load the
        // exhibitor's products and open on this one.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(ProductDetailsViewPagerFragmentActivity.createIntent(
                        context,
                        itemId,
                        product.getProductId(),
                        product.getExhibitorId()
                ));
                trackDetailsClick();
            }
        });
    }

    /**
     * Logs the tap as an action with Type "product", using the same item id and view name as the
     * impression.
     */
    private void trackDetailsClick() {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("exhibitorProfileButton")
                .withProperty("ItemId", itemId)
                .withProperty("Product", new ScreenTypeResolver.ItemReference(product))
                .withProperty("View", viewName)
                .withProperty("Type", "product")
                .send();
    }
}
