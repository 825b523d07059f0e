/*
 * Assigns the fragment's ProductDetailsCard from the inflated fragment layout by id, and clears
 * that reference on unbind so the fragment no longer holds the view.
 */
package me.welretor.ui.exhibitor.product;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class ProductDetailsFragment_ViewBinding implements Unbinder {

    private ProductDetailsFragment target;

    public ProductDetailsFragment_ViewBinding(ProductDetailsFragment target, View source) {
        this.target = target;

        target.mProductDetailsCard = Utils.findRequiredViewAsType(source, R.id.product_card_details, "field 'mProductDetailsCard'", ProductDetailsCard.class);
    }

    @Override
    public void unbind() {
        ProductDetailsFragment target = this.target;
        // target is nulled on the first unbind, so calling it twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProductDetailsCard = null;
    }
}
