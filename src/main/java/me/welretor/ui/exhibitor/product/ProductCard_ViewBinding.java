/*
 * Looks up the card's image and name views by id in the given root view and assigns them to
 * ProductCard's annotated fields; unbind clears them again.
 */
package me.welretor.ui.exhibitor.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class ProductCard_ViewBinding implements Unbinder {

    private ProductCard target;

    public ProductCard_ViewBinding(ProductCard target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, and
        // names the field in the message.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.product_card_image, "field 'mImageView'", ImageView.class);
        target.mNameTextView = Utils.findRequiredViewAsType(source, R.id.product_card_text, "field 'mNameTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        ProductCard target = this.target;
        // target is nulled on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
        target.mNameTextView = null;
    }
}
