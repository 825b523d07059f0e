/*
 * Resolves the six views that ProductDetailsCard declares with @BindView from its inflated layout
 * and assigns them to the card's fields. unbind sets the same fields back to null and releases the
 * card.
 */
package me.welretor.ui.exhibitor.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.ColoredButton;

public class ProductDetailsCard_ViewBinding implements Unbinder {

    private ProductDetailsCard target;

    /**
     * ButterKnife.bind in the card's initView reaches this constructor before any of these fields
     * is read. Each lookup throws if its id is missing from the source or the view is not of the
     * requested class, and the quoted string names the field in that error.
     */
    public ProductDetailsCard_ViewBinding(ProductDetailsCard target, View source) {
        this.target = target;

        target.mDefaultImage = Utils.findRequiredViewAsType(source,
                R.id.product_card_details_pager_default_image,
                "field 'mDefaultImage'",
                ImageView.class);
        target.mImagesPager = Utils.findRequiredViewAsType(source,
                R.id.product_card_details_image_pager,
                "field 'mImagesPager'",
                ViewPager.class);
        target.mImagesCounter = Utils.findRequiredViewAsType(source,
                R.id.product_card_details_page_counter,
                "field 'mImagesCounter'",
                TextView.class);
        target.mRequestInfo = Utils.findRequiredViewAsType(source,
                R.id.product_card_details_request_info,
                "field 'mRequestInfo'",
                ColoredButton.class);
        target.mName = Utils.findRequiredViewAsType(source,
                R.id.product_card_details_name,
                "field 'mName'",
                TextView.class);
        target.mDescription = Utils.findRequiredViewAsType(source,
                R.id.product_card_details_description,
                "field 'mDescription'",
                TextView.class);
    }

    @Override
    public void unbind() {
        ProductDetailsCard target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDefaultImage = null;
        target.mImagesPager = null;
        target.mImagesCounter = null;
        target.mRequestInfo = null;
        target.mName = null;
        target.mDescription = null;
    }
}
