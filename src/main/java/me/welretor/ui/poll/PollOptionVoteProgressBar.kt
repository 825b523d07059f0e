package me.welretor.ui.poll

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.util.UiUtils

/**
 * Progress bar that displays as a wide as the percent displayed. Defaults
 * to a shape that is slightly rounded on the right side.
 */
class PollOptionVoteProgressBar constructor(context: Context, attrs: AttributeSet?): View(context, attrs) {
    private var progressDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.poll_card_option_button_progress)

    /**
     * The amount of progress represented by the bar, as last set through setPercent.
     */
    var percent: Float = 0f
        private set

    /**
     * Duration of any animation the bar may do. Defaults to one that is already defined in android.
     */
    var duration: Long = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
        set(value) {
            // Negative durations are rejected before being passed to the animator.
            if (value < 0) {
                throw IllegalStateException("duration is less than 0")
            }

            field = value
            // Kept in step with the animator so a running or next animation uses the new length.
            animator.duration = value
        }

    private val minWidth: Int

    /**
     * The value actually drawn; it trails percent while an animation runs and every change
     * triggers a redraw.
     */
    private var displayedPercent: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val animator: ValueAnimator

    init {
        animator = ValueAnimator()
        // Runs before duration's setter can fire, since the setter writes to this animator.
        animator.duration = duration
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { valueAnimator ->
            this.displayedPercent = valueAnimator.animatedValue as Float
        }
        minWidth = UiUtils.dpToPx(1,context) //shape is slightly rounded. 1dp is enough to make it displayed
    }

    override fun onDraw(canvas: Canvas) {
        // Width of the whole view minus horizontal padding (using both sides for symmetry)
        val left: Int = paddingLeft
        // Uses paddingTop as the bounds' top edge, in the view's own coordinates.
        val top: Int = paddingTop
        val width: Int = width - paddingLeft - paddingRight
        val height: Int = height - paddingTop - paddingBottom
        // E.g. 200 px of content width at 0.35 gives a 70 px bar.
        val fullWidth = width * displayedPercent
        val drawable = progressDrawable!!
        // Never narrower than minWidth, so a 0 percent bar still shows a 1dp sliver.
        drawable.setBounds(left, top, left + Math.max(fullWidth.toInt(), minWidth), top + height)
        drawable.draw(canvas)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes an animation paused on detach so the bar finishes at the target percent.
        if (animator.isPaused) {
            animator.resume()
        }
    }

    override fun onDetachedFromWindow() {
        if (animator.isRunning)
            animator.pause()
        super.onDetachedFromWindow()

    }

    /**
     * Set the new percent to be displayed
     */
    fun setPercent(percent: Float, animate: Boolean) {
        this.percent = percent
        // Animating needs a window; when detached the value is set directly so the bar is correct
        // when next drawn.
        if (animate && isAttachedToWindow) {
            // Cancel first so the new run starts from the currently displayed value instead of an
            // old target.
            animator.cancel()
            animator.setFloatValues(displayedPercent, percent)
            animator.start()
        } else {
            animator.cancel()
            displayedPercent = percent
        }
    }

    fun setTintColor(color: Int) {
        progressDrawable?.setTintList(ColorStateList.valueOf(color))
        invalidate()
    }

    fun clearTint() {
        progressDrawable?.setTintList(null)
        invalidate()
    }

}
