/*
 * Fills ExhibitorContactCard's root layout field by id from a source view, failing if the view is
 * missing or not a LinearLayout. unbind clears the field and may run only once; a second call
 * throws.
 */
package me.welretor.ui.exhibitor.details;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class ExhibitorContactCard_ViewBinding implements Unbinder {

    private ExhibitorContactCard target;

    public ExhibitorContactCard_ViewBinding(ExhibitorContactCard target, View source) {
        this.target = target;
        target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.contact_card_root_layout, "field 'mRootLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ExhibitorContactCard target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mRootLayout = null;
    }
}
