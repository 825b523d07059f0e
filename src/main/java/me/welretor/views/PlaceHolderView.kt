/*
 * Draws a placeholder block with a soft highlight band across it. Each frame it fills an offscreen
 * bitmap with the background colour, draws a translucent horizontal gradient shifted by
 * highlightPositionX, and paints the bitmap onto the view as a rounded rectangle through a
 * BitmapShader. The colours and corner radius come from styled attributes read once during
 * construction. The bitmap, its canvas and both shaders are rebuilt only when the view size
 * changes. setHighlightPositionX only stores the value, so the caller must call invalidate() for
 * it to show.
 */
package me.welretor.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import me.welretor.AgendaSyncManager
import me.welretor.kcwmh.walmartevents.R

class PlaceHolderView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    @ColorInt
    private var backgroundColor: Int = ContextCompat.getColor(context, R.color.placeholder_default_background_color)

    @ColorInt
    private var highlightColor = ContextCompat.getColor(context, R.color.placeholder_default_highlight_color)

    private var cornerRadius: Float = 0f

    /**
     * Highlight position X
     * Value 0-1 defining the position of the highlight band between left and right of container
     * Value 0.5 defines highlight is directly over center of view
     */
    fun setHighlightPositionX(value: Float) {
        highlightPositionX = value
    }
    /**
     * At the default of -0.5 the shift in onDraw is -0.5w - w/2 = -w, which places the band fully
     * off the left edge.
     */
    private var highlightPositionX: Float = -0.5f

    private lateinit var bitmap: Bitmap
    private lateinit var bitmapCanvas: Canvas

    init {
        if (attrs != null) readStyledAttributes(attrs)
    }

    private fun readStyledAttributes(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, AgendaSyncManager.Styleables.PlaceHolderView, 0, 0)

        // The indices are positions in the styleable array: 0 is the background colour, 2 the
        // highlight colour and 1 the corner radius. If an attribute is absent, the colours keep
        // their resource defaults and the radius is 0.
        backgroundColor = typedArray.getColor(0, backgroundColor)
        highlightColor = typedArray.getColor(2, highlightColor)
        cornerRadius = typedArray.getDimension(1, 0f)

        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        if (width <= 0 || height <= 0) return

        updateBitmap()

        // CLEAR wipes the previous frame, alpha included. Without it, a translucent background
        // colour would blend onto the old pixels.
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        bitmapCanvas.drawColor(backgroundColor)

        bitmapCanvas.save()
        // For example, with a width of 200 and a position of 0.5 the shift is 100 - 100 = 0, so
        // the gradient's centre stop sits at x = 100. A position of 1.5 shifts by 200 and moves
        // the band off the right edge.
        bitmapCanvas.translate((highlightPositionX * width) - width / 2f, 0f)
        bitmapCanvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), gradientPaint)
        bitmapCanvas.restore()

        // The paint's shader samples the offscreen bitmap, so drawing a round rect clips the
        // finished bitmap to the corner radius.
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, bitmapPaint)
    }

    private fun updateBitmap() {
        // The bitmap is reused while the size is unchanged; any resize reallocates it.
        if (::bitmap.isInitialized && bitmap.width == width && bitmap.height == height) return

        if (::bitmap.isInitialized) bitmap.recycle()

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmapCanvas = Canvas(bitmap)
        bitmapPaint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // The gradient spans 0 to width, so it is sized for the current width.
        gradientPaint.shader = createGradient()
    }

    private fun createGradient(): LinearGradient {
        // The alpha values are 25 and 60 out of 255, so the band stays faint over the opaque fill.
        @ColorInt val start = Color.argb(25, Color.red(backgroundColor),
                Color.green(backgroundColor),
                Color.blue(backgroundColor))

        @ColorInt val center = Color.argb(60, Color.red(highlightColor),
                Color.green(highlightColor),
                Color.blue(highlightColor))

        return LinearGradient(0f,
                height / 2f,
                width.toFloat(),
                height / 2f,
                intArrayOf(start, center, start),
                floatArrayOf(0f, .5f, 1f),
                Shader.TileMode.CLAMP)
    }
}
