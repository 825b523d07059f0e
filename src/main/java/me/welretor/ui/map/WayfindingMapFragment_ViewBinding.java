/*
 * Connects WayfindingMapFragment to its layout. The constructor looks up each required view and
 * stores both booth TextViews in the fragment's fields. It attaches debounced click listeners: the
 * two booth names and the cancel button call cancel, and the swap button calls swapDestinations
 * with the tapped view. unbind clears the fields and listeners and can run only once.
 */
package me.welretor.ui.map;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class WayfindingMapFragment_ViewBinding implements Unbinder {
    private WayfindingMapFragment target;

    /**
     * Views are kept only so unbind can detach their listeners.
     */
    private View fromBoothView;

    private View toBoothView;

    private View cancelButton;

    private View swapButton;

    public WayfindingMapFragment_ViewBinding(final WayfindingMapFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an exception whose message uses the description string when
        // the id is absent; castView checks the view is a TextView.
        target.mFromBoothText = Utils.castView(view = Utils.findRequiredView(source, R.id.wayfinding_map_from_booth, "field 'mFromBoothText' and method 'cancel'"), R.id.wayfinding_map_from_booth, "field 'mFromBoothText'", TextView.class);
        fromBoothView = view;
        // Debounced, so rapid repeat taps don't trigger the action twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.cancel();
            }
        });
        // Tapping either booth name closes the screen, the same as the cancel button.
        target.mToBoothText = Utils.castView(view = Utils.findRequiredView(source, R.id.wayfinding_map_to_booth, "field 'mToBoothText' and method 'cancel'"), R.id.wayfinding_map_to_booth, "field 'mToBoothText'", TextView.class);
        toBoothView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.cancel();
            }
        });
        cancelButton = view = Utils.findRequiredView(source, R.id.wayfinding_map_cancel_button, "method 'cancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.cancel();
            }
        });
        swapButton = view = Utils.findRequiredView(source, R.id.wayfinding_map_swap_button, "method 'swapDestinations'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The tapped view is passed on so swapDestinations can animate the button itself.
                target.swapDestinations(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        WayfindingMapFragment target = this.target;
        // target is nulled after the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFromBoothText = null;
        target.mToBoothText = null;

        // Listeners are detached before the references are dropped, so no click can reach the
        // cleared fragment.
        fromBoothView.setOnClickListener(null);
        fromBoothView = null;
        toBoothView.setOnClickListener(null);
        toBoothView = null;
        cancelButton.setOnClickListener(null);
        cancelButton = null;
        swapButton.setOnClickListener(null);
        swapButton = null;
    }
}
