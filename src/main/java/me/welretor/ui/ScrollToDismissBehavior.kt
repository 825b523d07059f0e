/*
 * Slides a CoordinatorLayout child up off the screen the first time a vertical nested scroll moves
 * while the child is visible. onStartNestedScroll claims the scroll and records the child.
 * onNestedPreScroll then starts a single 200 ms translation animation, and the animator's end
 * listener hides the view and clears both fields. The scroll direction and dy are ignored, so any
 * pre-scroll event triggers the dismissal. onStopNestedScroll forgets the view, so a scroll that
 * stops before any pre-scroll event animates nothing.
 */
package me.welretor.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

class ScrollToDismissBehavior(context: Context?, attrs: AttributeSet?) : CoordinatorLayout.Behavior<View>(context, attrs) {
    /**
     * Set when a scroll is accepted and cleared when the scroll stops or the animation ends.
     */
    private var dismissView: View? = null
    /**
     * Non-null while an animation is pending or running; while it is set, new nested scrolls are
     * refused.
     */
    private var dismissAnimator: ObjectAnimator? = null

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout,
                                     child: View,
                                     directTargetChild: View,
                                     target: View,
                                     axes: Int,
                                     type: Int): Boolean {
        // Axes must equal SCROLL_AXIS_VERTICAL exactly, so a value with both axes set is rejected.
        return if (child.visibility == View.VISIBLE && dismissAnimator == null && axes == ViewCompat.SCROLL_AXIS_VERTICAL) {
            dismissView = child
            true
        } else {
            false
        }
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout,
                                   child: View,
                                   target: View,
                                   dx: Int,
                                   dy: Int,
                                   consumed: IntArray,
                                   type: Int) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        // Stops later scroll events during the slide from starting a second animator.
        if (dismissAnimator?.isRunning == true || dismissView == null) {
            return
        }

        // Slide the view up by its height plus top margin so it leaves the screen
        val viewToDismiss = dismissView!!
        // For example, a 56 px tall view with an 8 px top margin animates to translationY -64.
        val height = viewToDismiss.layoutParams.let { layoutParams ->
            (layoutParams as CoordinatorLayout.LayoutParams).topMargin + viewToDismiss.height
        }
        dismissAnimator = ObjectAnimator.ofPropertyValuesHolder(viewToDismiss, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -height.toFloat())).run {
            addListener(object : AnimatorListenerAdapter() {
                // INVISIBLE keeps the view's layout space; clearing both fields lets a later
                // scroll be accepted once the view is visible again.
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    dismissAnimator?.removeAllListeners()
                    dismissView?.visibility = View.INVISIBLE
                    dismissView = null
                    dismissAnimator = null
                }
            })
            duration = 200L
            start()
            this
        }
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, type: Int) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type)
        // Only the view is cleared here; resetting the animator field is left to the end listener.
        dismissView = null
    }
}
