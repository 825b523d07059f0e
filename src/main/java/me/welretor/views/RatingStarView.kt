/*
 * Draws a single star that is empty, half filled or fully filled. Each frame clears an offscreen
 * bitmap, draws the star tinted with the off colour, then paints the on colour over the left half
 * or all of the padded content area. SRC_ATOP confines that colour to pixels the star already
 * covers. The bitmap is then copied to the view canvas. Setting state triggers a redraw.
 */
package me.welretor.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import me.welretor.kcwmh.walmartevents.R

class RatingStarView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    enum class RatingState {
        ON, HALF, OFF
    }

    private val starDrawable: Drawable
    @ColorInt private val onColor: Int
    private val offColorFilter: PorterDuffColorFilter
    private val fillPaint: Paint
    private val bitmapPaint: Paint
    private lateinit var bitmap: Bitmap
    private lateinit var bitmapCanvas: Canvas

    /**
     * A new view shows HALF until state is assigned.
     */
    var state: RatingState = RatingState.HALF
        set(value) {
            field = value
            invalidate()
        }

    init {
        starDrawable = ContextCompat.getDrawable(context, R.drawable.ic_star)!!
        onColor = ContextCompat.getColor(context, R.color.rating_card_star_on_color)
        // SRC_IN recolours the drawable's opaque pixels to the off colour and keeps its shape.
        offColorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.rating_card_star_off_color), PorterDuff.Mode.SRC_IN)
        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // SRC_ATOP keeps the bitmap's existing alpha, so the rectangle shows only where the
            // star was drawn, not in the empty corners.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
            style = Paint.Style.FILL
            color = onColor
        }
        bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    override fun onDraw(canvas: Canvas) {
        // This skips drawing when padding leaves no content area, which also avoids creating a
        // zero-sized bitmap.
        if (isSizeEmpty()) return

        updateBitmap()

        val left = paddingLeft
        val top = paddingTop
        val right = width - paddingRight
        val bottom = height - paddingBottom

        // Erasing first stops the previous state's fill from remaining after a switch to a lesser
        // state.
        bitmap.eraseColor(Color.TRANSPARENT)
        starDrawable.colorFilter = offColorFilter
        starDrawable.setBounds(left, top, right, bottom)
        starDrawable.draw(bitmapCanvas)
        when (state) {
            // The midpoint uses integer division. With left = 4 and right = 25, the fill ends at 4
            // + 21 / 2 = 14.
            RatingState.HALF -> bitmapCanvas.drawRect(left.toFloat(), top.toFloat(), (left + (right - left) / 2).toFloat(), bottom.toFloat(), fillPaint)
            RatingState.ON -> bitmapCanvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), fillPaint)
            else -> {}
        }
        canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint)
    }

    private fun isSizeEmpty(): Boolean {
        val contentWidth = width - paddingRight - paddingLeft
        val contentHeight = height - paddingTop - paddingBottom
        return contentWidth <= 0 || contentHeight <= 0
    }

    private fun updateBitmap() {
        // The bitmap covers the whole view, padding included, and is rebuilt only on a size
        // change.
        if (::bitmap.isInitialized && bitmap.width == width && bitmap.height == height) return

        if (::bitmap.isInitialized) bitmap.recycle()

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmapCanvas = Canvas(bitmap)
    }
}
