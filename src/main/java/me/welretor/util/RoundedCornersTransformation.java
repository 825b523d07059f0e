package me.welretor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the image's corners by a radius in pixels. The key names the
 * result in Picasso's memory cache, so it must differ for different images or radii.
 */
public class RoundedCornersTransformation implements Transformation {

    private final String key;
    private final float radius;

    public RoundedCornersTransformation(String key, float radius) {
        this.key = key;
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // ARGB_8888 gives the output an alpha channel, so the corners cut off by the rounded rect
        // stay transparent.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The rect covers the whole bitmap, so the shader draws the source pixel for pixel and
        // only the corners are cut; a radius of 0 gives a plain copy.
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // Picasso expects the source to be recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return key;
    }
}
