/*
 * Wraps a Button inflated from the rounded_button layout in a FrameLayout and styles it with a
 * tinted rounded_button_background drawable. Construction reads the background colour from the
 * RoundedButton styleable, then inflates the layout and applies a light grey default. The colour
 * from the attributes is shown only once applyBackground is called. Click listeners and text are
 * passed straight to the inner button.
 */
package me.welretor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import me.welretor.AgendaSyncManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;

public class RoundedButton extends FrameLayout {
    private int backgroundColor;
    private Button button;
    /**
     * Stored in setup and used for tinting, so both background methods depend on setup having run,
     * which every constructor does.
     */
    private Context context;

    public RoundedButton(Context context) {
        this(context, null);
    }

    /**
     * readAttributes runs before setup so backgroundColor is known before any background call;
     * with null attrs, as from the one-argument constructor, the default colour applies.
     */
    public RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        setup(context);
    }

    public RoundedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        setup(context);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        this.button.setOnClickListener(listener);
    }

    public void setText(String text) {
        this.button.setText(text);
    }

    /**
     * Each call builds a fresh tinted drawable and replaces the button's background with it.
     */
    public void applyBackground() {
        Drawable tintedDrawable = UiUtils.getTintedDrawable(R.drawable.rounded_button_background, context, backgroundColor);
        button.setBackground(tintedDrawable);
    }

    public void applyDefaultBackground() {
        Drawable tintedDrawable = UiUtils.getTintedDrawable(R.drawable.rounded_button_background, context, Color.LTGRAY);
        button.setBackground(tintedDrawable);
    }

    private void setup(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.rounded_button, this);
        this.button = (Button) findViewById(R.id.rounded_button);
        applyDefaultBackground();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray styles = obtainTypedArray(context, attrs, AgendaSyncManager.Styleables.RoundedButton);
        if(styles != null) {
            try {
                // Reads index 0 of the styleable array, falling back to initials_text_color when
                // the attribute is missing; recycle sits in finally so the array is released even
                // if reading throws.
                backgroundColor = styles.getColor(0,  ContextCompat.getColor(getContext(), R.color.initials_text_color));
            } finally {
                styles.recycle();
            }
        }
    }

    private TypedArray obtainTypedArray(Context context, AttributeSet attrs, int[] styles) {
        return context.obtainStyledAttributes(attrs, styles, 0, 0);
    }
}
