/*
 * Connects LocationFocusView's four view fields to views found by id under a source view, failing
 * when any is missing or of the wrong type. unbind nulls them and may run only once; a second call
 * throws IllegalStateException.
 */
package me.welretor.ui.map;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class LocationFocusView_ViewBinding implements Unbinder {
    private LocationFocusView target;

    public LocationFocusView_ViewBinding(LocationFocusView target, View source) {
        this.target = target;

        // Each description string appears only in the error raised when that lookup fails.
        target.mName = Utils.findRequiredViewAsType(source, R.id.maps_booth_header_name, "field 'mName'", TextView.class);
        target.mLocation = Utils.findRequiredViewAsType(source, R.id.maps_booth_header_location, "field 'mLocation'", TextView.class);
        target.mMoreInfoButton = Utils.findRequiredViewAsType(source, R.id.maps_more_info, "field 'mMoreInfoButton'", Button.class);
        target.mDirectionButton = Utils.findRequiredViewAsType(source, R.id.maps_direction, "field 'mDirectionButton'", Button.class);
    }

    @Override
    public void unbind() {
        LocationFocusView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mName = null;
        target.mLocation = null;
        target.mMoreInfoButton = null;
        target.mDirectionButton = null;
    }
}
