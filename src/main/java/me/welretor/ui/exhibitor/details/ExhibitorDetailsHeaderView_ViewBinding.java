/*
 * Connects the header view's collapsing toolbar layout, logo image and title text to the views
 * with matching ids under source, and clears them on unbind. Each lookup fails at once if the id
 * is absent or the view has a different class. unbind nulls target first, so calling it a second
 * time throws.
 */
package me.welretor.ui.exhibitor.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import me.welretor.kcwmh.walmartevents.R;

public class ExhibitorDetailsHeaderView_ViewBinding implements Unbinder {
    /**
     * target is non-null only while the bindings are live.
     */
    private ExhibitorDetailsHeaderView target;

    public ExhibitorDetailsHeaderView_ViewBinding(ExhibitorDetailsHeaderView target, View source) {
        this.target = target;

        target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.exhibitor_collapsing_layout, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
        target.mExhibitorLogoView = Utils.findRequiredViewAsType(source, R.id.exhibitor_logo_imageView, "field 'mExhibitorLogoView'", ImageView.class);
        target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.exhibitor_details_title, "field 'mTitleTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        ExhibitorDetailsHeaderView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCollapsingToolbarLayout = null;
        target.mExhibitorLogoView = null;
        target.mTitleTextView = null;
    }
}
