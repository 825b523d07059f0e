/*
 * Binds LocationDetailsMainFragment's three view fields to views found by id under a source view.
 * The constructor fills them and fails if any is missing or of the wrong type; unbind clears them
 * again.
 */
package me.welretor.ui.map;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class LocationDetailsMainFragment_ViewBinding implements Unbinder {
    private LocationDetailsMainFragment target;

    public LocationDetailsMainFragment_ViewBinding(LocationDetailsMainFragment target, View source) {
        this.target = target;

        // Each quoted field name is used only in the error raised when its lookup fails.
        target.mAgendaButton = Utils.findRequiredViewAsType(source, R.id.agenda_button, "field 'mAgendaButton'", TextView.class);
        target.mExhibitorButton = Utils.findRequiredViewAsType(source, R.id.agenda_secondary_button, "field 'mExhibitorButton'", TextView.class);
        target.mButtonContainer = Utils.findRequiredViewAsType(source, R.id.button_container, "field 'mButtonContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        LocationDetailsMainFragment target = this.target;
        // unbind works only once: the first call nulls target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAgendaButton = null;
        target.mExhibitorButton = null;
        target.mButtonContainer = null;
    }
}
