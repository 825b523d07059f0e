package me.welretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import me.welretor.ui.util.UiUtils;

/**
 * A one-dp vertical line over the view's full height, drawn at a horizontal offset given in dp.
 */
public class VerticalLine extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0, the left edge, until setXPos is called.
     */
    private int xPosPx;

    public VerticalLine(Context context) {
        this(context, null);
    }

    public VerticalLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At least one pixel, so the line still shows where 1 dp rounds to 0 px.
        paint.setStrokeWidth(Math.max(1, UiUtils.dpToPx(1, context)));
    }

    public void setColorRes(int colorRes) {
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    /**
     * @param xPosDp the line's distance from the left edge, in dp
     */
    public void setXPos(int xPosDp) {
        xPosPx = UiUtils.dpToPx(xPosDp, getContext());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs the full height at xPosPx from the view's left edge, ignoring padding.
        canvas.drawLine(xPosPx, 0, xPosPx, getHeight(), paint);
    }
}
