package me.welretor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import me.welretor.kcwmh.walmartevents.R;

/**
 * An icon button that turns into a spinner while its action runs: showProgress hides the icon and
 * makes the button unclickable until hideProgress (or resetState) brings the icon back. Subclasses
 * choose the layout, which holds the icon (button_progress_icon) and the spinner
 * (button_progress_bar).
 */
public class ButtonProgressBarView extends FrameLayout {

    private final ImageView icon;
    private final ProgressBar progressBar;

    public ButtonProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before the two lookups below. getLayoutResource is called
        // from this constructor, so a subclass override runs before the subclass's own fields are
        // set and must not read them.
        inflate(context, getLayoutResource(), this);
        icon = (ImageView) findViewById(R.id.button_progress_icon);
        progressBar = (ProgressBar) findViewById(R.id.button_progress_bar);
        // Start idle: spinner gone, icon shown, button clickable.
        hideProgress();
    }

    /**
     * Override to use another layout. It must still contain button_progress_icon and
     * button_progress_bar, or the casts and later calls fail.
     */
    protected int getLayoutResource() {
        return R.layout.button_progressbar;
    }

    public void showProgress() {
        // INVISIBLE rather than GONE keeps the icon's space, so the button keeps its size while
        // the spinner shows.
        icon.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // Blocks a second tap from starting the action again while it runs.
        setClickable(false);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        icon.setVisibility(View.VISIBLE);
        setClickable(true);
    }

    /**
     * Back to the idle state, showing the icon.
     */
    public void resetState() {
        hideProgress();
    }

    /**
     * Shows iconDrawable; a non-null background replaces the button's background.
     */
    public void setDrawables(Drawable iconDrawable, Drawable background) {
        icon.setImageDrawable(iconDrawable);
        if (background != null) {
            setBackground(background);
        }
    }

    /**
     * Shows the icon resource and runs listener on a tap (none when null).
     */
    public void setIcon(int iconRes, OnClickListener listener) {
        icon.setImageResource(iconRes);
        setOnClickListener(listener);
    }
}
