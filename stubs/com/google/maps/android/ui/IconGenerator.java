// Stand-in for android-maps-utils 0.5's com.google.maps.android.ui.IconGenerator (kept off the class path with the
// rest of the library). makeIcon draws the text in black on a white rounded bubble with a grey edge and returns it as
// a Bitmap, for use as a marker icon. Written from WayfindingMapFragment, BoothClusterRenderer and the
// DefaultClusterRenderer stand-in.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class IconGenerator {
    private static final float TEXT_SIZE_SP = 14f;
    private static final float PADDING_DP = 8f;
    private static final float CORNER_DP = 4f;

    private final Context context;

    public IconGenerator(Context context) {
        this.context = context;
    }

    public Bitmap makeIcon(CharSequence text) {
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        String label = text == null ? "" : text.toString();

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TEXT_SIZE_SP * (scaledDensity > 0 ? scaledDensity : 1f));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        float padding = PADDING_DP * density;
        int width = Math.max(1, (int) Math.ceil(textPaint.measureText(label) + 2 * padding));
        int height = Math.max(1, (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent + 2 * padding));

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF bubble = new RectF(0.5f, 0.5f, width - 0.5f, height - 0.5f);
        float corner = CORNER_DP * density;

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Color.WHITE);
        // The bubble has no pointer here; the real default bubble has one under it.
        canvas.drawRoundRect(bubble, corner, corner, fill);
        Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
        edge.setStyle(Paint.Style.STROKE);
        edge.setColor(Color.LTGRAY);
        canvas.drawRoundRect(bubble, corner, corner, edge);

        canvas.drawText(label, padding, padding - fontMetrics.ascent, textPaint);
        return bitmap;
    }
}
