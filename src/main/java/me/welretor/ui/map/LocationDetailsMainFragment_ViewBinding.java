package me.welretor.ui.map;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

/**
 * Looks up the three views by id in the inflated layout and assigns them to the fragment's fields.
 */
public class LocationDetailsMainFragment_ViewBinding implements Unbinder {
    private LocationDetailsMainFragment target;

    /**
     * The ids must exist in the bound layout with the matching view types.
     */
    public LocationDetailsMainFragment_ViewBinding(LocationDetailsMainFragment target, View source) {
        this.target = target;

        target.mAgendaButton = Utils.a(source, R.id.agenda_button, "field 'mAgendaButton'", TextView.class);
        target.mExhibitorButton = Utils.a(source, R.id.agenda_secondary_button, "field 'mExhibitorButton'", TextView.class);
        target.mButtonContainer = Utils.a(source, R.id.button_container, "field 'mButtonContainer'", LinearLayout.class);
    }
}
