/*
 * Binds CollateralItemRow's thumbnail and name views by id from a source view, and clears them
 * again on unbind. The constructor requires both views to exist with the expected types. unbind
 * can run only once: a second call throws IllegalStateException because target is already null.
 */
package me.welretor.ui.exhibitor.collateral;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

/**
 * ButterKnife binding for {@link CollateralItemRow}
 */
public class CollateralItemRow_ViewBinding implements Unbinder {
    private CollateralItemRow target;

    /**
     * <p>ButterKnife binding.</p>
     *
     * @param target CollateralItemRow Target view being bound.
     * @param source View containing the bind targets.
     */
    public CollateralItemRow_ViewBinding(CollateralItemRow target, View source) {
        this.target = target;
        // The quoted field name appears in the error raised when the view is missing or has
        // another type.
        target.mThumbnail = Utils.findRequiredViewAsType(source, R.id.collateral_list_item_thumbnail,
                "field 'mThumbnail'", ImageView.class);
        target.mFileName = Utils.findRequiredViewAsType(source, R.id.collateral_list_item_text,
                "field 'mFileName'", TextView.class);
    }

    @Override
    public void unbind() {
        CollateralItemRow target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mThumbnail = null;
        target.mFileName = null;
    }
}
