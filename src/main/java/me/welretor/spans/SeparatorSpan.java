/*
 * Foreground color span that draws its text black and resets the typeface to regular, because the
 * bold flag starts false.
 */
package me.welretor.spans;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class SeparatorSpan extends ForegroundColorSpan {

    private boolean bold = false;

    public SeparatorSpan() {
        super(Color.BLACK);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Besides the black color, the typeface is reset, which a plain ForegroundColorSpan would
        // leave unchanged.
        ds.setColor(Color.BLACK);
        if (bold)
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        else
            ds.setTypeface(Typeface.DEFAULT);
    }
}
