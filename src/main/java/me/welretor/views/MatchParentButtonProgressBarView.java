/*
 * Variant of ButtonProgressBarView whose only change is returning match_parent_button_progressbar
 * from getLayoutResource.
 */
package me.welretor.views;

import android.content.Context;
import android.util.AttributeSet;

import me.welretor.kcwmh.walmartevents.R;

public class MatchParentButtonProgressBarView extends ButtonProgressBarView {

    public MatchParentButtonProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.match_parent_button_progressbar;
    }
}
