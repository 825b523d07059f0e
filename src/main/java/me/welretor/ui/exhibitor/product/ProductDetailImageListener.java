/*
 * Reports analytics events for one product's swipeable image gallery. Each gallery callback builds
 * a metric with MetricBuilder, tags it with the item id and a product reference made from the name
 * and type, and sends it. Image views become "impression" metrics that carry the file name at the
 * viewed position and the full-screen flag. Index changes and dismissal become "action" metrics
 * that differ only in their Type value.
 */
package me.welretor.ui.exhibitor.product;

import java.io.Serializable;
import java.util.ArrayList;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.ui.image.swipeable.SwipeableImageGalleryTracker;

public class ProductDetailImageListener implements Serializable, SwipeableImageGalleryTracker {

    private final String itemId;

    private String productName;

    private String productType;

    /**
     * The list is kept as passed in, and onImageViewed picks an entry from it by position.
     */
    private ArrayList<String> imageFileNames;

    public ProductDetailImageListener(String itemId,
                                      String productName,
                                      String productType,
                                      ArrayList<String> imageFileNames) {
        this.itemId = itemId;
        this.productName = productName;
        this.productType = productType;
        this.imageFileNames = imageFileNames;
    }

    @Override
    public void onImageViewed(int index, boolean isFullScreen) {
        // With no file names, no impression is sent. A non-empty list still needs index within
        // 0..size-1, since ArrayList.get throws otherwise; for example, index 3 on a three-name
        // list fails.
        if (!imageFileNames.isEmpty()) {
            MetricBuilder.create()
                    .withMetricType("impression")
                    .withIdentifier("exhibitorProductDetailImage")
                    .withProperty("ItemId", (Object) itemId)
                    .withProperty("Product", new ScreenTypeResolver.ItemReference(productName, productType))
                    .withProperty("ImageFileName", (Object) imageFileNames.get(index))
                    .withProperty("ImageFullScreen", Boolean.valueOf(isFullScreen))
                    .send();
        }
    }

    @Override
    public void onImageIndexChanged(int imageNumber) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("exhibitorProductDetailButton")
                .withProperty("ItemId", (Object) itemId)
                .withProperty("Product", new ScreenTypeResolver.ItemReference(productName, productType))
                .withProperty("Type", (Object) "fullScreenImage")
                .send();
    }

    @Override
    public void onGalleryDismissed() {
        // Uses the same identifier as onImageIndexChanged; only the Type value
        // "productDetailReturn" tells the two actions apart.
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("exhibitorProductDetailButton")
                .withProperty("ItemId", (Object) itemId)
                .withProperty("Product", new ScreenTypeResolver.ItemReference(productName, productType))
                .withProperty("Type", (Object) "productDetailReturn")
                .send();
    }
}
