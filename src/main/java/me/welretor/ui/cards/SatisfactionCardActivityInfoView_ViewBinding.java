/*
 * Connects a SatisfactionCardActivityInfoView's smiley bar and text switcher fields to views found
 * by id in the source view, checking that each has the expected type. A missing or mistyped view
 * throws when the binding is constructed. unbind nulls both fields and drops the target, so a
 * second unbind throws IllegalStateException.
 */
package me.welretor.ui.cards;

import android.view.View;
import android.widget.TextSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.DDSmileyBar;

public class SatisfactionCardActivityInfoView_ViewBinding implements Unbinder {
    private SatisfactionCardActivityInfoView target;

    public SatisfactionCardActivityInfoView_ViewBinding(SatisfactionCardActivityInfoView target, View source) {
        this.target = target;

        target.mUserRating = Utils.findRequiredViewAsType(source, R.id.satisfaction_card_user_rating,
            "field 'mUserRating'", DDSmileyBar.class);
        target.mSatisfactionCardText = Utils.findRequiredViewAsType(source,
            R.id.satisfaction_card_text, "field 'mSatisfactionCardText'",
            TextSwitcher.class);
    }

    @Override
    public void unbind() {
        SatisfactionCardActivityInfoView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUserRating = null;
        target.mSatisfactionCardText = null;
    }
}
