package me.welretor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.welretor.ui.util.UiUtils;

/**
 * A button with a label on a rounded background of one colour, set up in one call with its label,
 * colour and click listener. showAdd/showAdded switch it between its "add" and "added" (selected)
 * states.
 */
public class ColoredButton extends FrameLayout {

    private final TextView label;
    private final GradientDrawable background = new GradientDrawable();

    public ColoredButton(Context context) {
        this(context, null);
    }

    public ColoredButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The padding sits on the label, so the button's size is the text plus 16 dp and 10 dp on
        // each side.
        int padH = UiUtils.dpToPx(16, context);
        int padV = UiUtils.dpToPx(10, context);

        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setAllCaps(true);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setPadding(padH, padV, padH, padV);
        // The label takes the button's pressed and selected states, so state-based text colours
        // follow the button.
        label.setDuplicateParentStateEnabled(true);
        label.setCompoundDrawablePadding(UiUtils.dpToPx(8, context));
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        background.setCornerRadius(UiUtils.dpToPx(4, context));
        // Transparent until setup gives a colour.
        background.setColor(Color.TRANSPARENT);
        setBackground(background);
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Sets the label, the background colour and what a tap does.
     */
    public void setup(String text, int color, OnClickListener listener) {
        label.setText(text);
        background.setColor(color);
        setBackground(background);
        setOnClickListener(listener);
    }

    public void setUp(String text, int color, OnClickListener listener) {
        setup(text, color, listener);
    }

    public void configure(String text, int color, OnClickListener listener) {
        setup(text, color, listener);
    }

    public void setupButton(String text, int color, OnClickListener listener) {
        setup(text, color, listener);
    }

    public void setText(String text) {
        label.setText(text);
    }

    /**
     * The "add" state: the action is still to be taken.
     */
    public void showAdd() {
        // Only the selected state changes here. Any look for "added" comes from state-dependent
        // colours or drawables.
        setSelected(false);
    }

    /**
     * The "added" state: the action has been taken.
     */
    public void showAdded() {
        setSelected(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled together with the button so its text takes the disabled state too.
        label.setEnabled(enabled);
        // Half opacity is what makes the coloured background look disabled. The drawable's single
        // colour has no disabled variant.
        setAlpha(enabled ? 1f : 0.5f);
    }

    public void setButtonGravity(int gravity) {
        label.setGravity(gravity);
    }

    public void setDrawableLeft(int drawableRes) {
        // 0 means no drawable, so the other sides are cleared and passing 0 removes the left one.
        label.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public void setFontFamily(String fontFamily) {
        // An unknown family name falls back to the platform's default typeface.
        label.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
    }

    public void setTypeFace(Typeface typeface) {
        label.setTypeface(typeface);
    }

    /**
     * The label's text size in sp.
     */
    public void setTextSize(int sizeSp) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setTextAllCaps(boolean allCaps) {
        label.setAllCaps(allCaps);
    }

    public void setMaxLines(int maxLines) {
        label.setMaxLines(maxLines);
    }
}
