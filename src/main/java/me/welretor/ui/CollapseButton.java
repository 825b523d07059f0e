/*
 * An image button showing an up arrow that switches between collapsed and expanded on each tap,
 * plays a rotate animation and notifies an optional CollapseListener. The collapsed flag starts
 * true, so the first tap calls expand. expand and collapse can also be called directly, and they
 * set the state and notify the listener even when the button is already in that state.
 */
package me.welretor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;

public class CollapseButton extends AppCompatImageView {

    /**
     * Kept so that init, which runs inside the constructor, can load the drawable and compute the
     * padding.
     */
    private Context context;

    private CollapseListener listener;
    private boolean collapsed = true;

    public CollapseButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    public CollapseButton(final Context context) {
        this(context, null);
    }

    public void setOnCollapseListener(final CollapseListener collapseListener) {
        this.listener = collapseListener;
    }

    public void expand() {
        startAnimation(UiUtils.createRotateUpAnimation());
        collapsed = false;
        // The listener is optional; with none set, only the animation and the state change happen.
        if (listener != null) {
            listener.onExpanded();
        }
    }

    public void collapse() {
        startAnimation(UiUtils.createRotateDownAnimation());
        collapsed = true;
        if (listener != null) {
            listener.onCollapsed();
        }
    }

    public void resetPadding() {
        setPadding(0, 0, 0, 0);
    }

    private void init() {
        setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_up));
        // Adds 8 dp of padding on every side, converted to pixels for the screen density;
        // resetPadding sets it back to zero.
        final int padding = UiUtils.dpToPx(8, context);
        setPadding(padding, padding, padding, padding);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggle();
            }
        });
    }

    /**
     * Picks the opposite of the current state; expand and collapse update the collapsed flag
     * themselves.
     */
    private void toggle() {
        if (collapsed) {
            expand();
        } else {
            collapse();
        }
    }

    public interface CollapseListener {
        void onExpanded();

        void onCollapsed();
    }

}
