/*
 * A bottom sheet behavior that can be frozen. While locked is true, each overridden touch and
 * nested-scroll callback returns false or returns early, without reaching BottomSheetBehavior.
 * Drags on the sheet and scrolls or flings from views inside it then leave the sheet where it is.
 * When unlocked, every call passes straight to super. It takes a context and attributes, so it can
 * be attached from a layout.
 */
package me.welretor.ui.activityfeed.inline_comment

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

class LockingBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet) : BottomSheetBehavior<V>(context, attrs) {
    // While set, touches and nested scrolls are not passed on to the bottom sheet.
    var locked = false
    /**
     * Not intercepting while locked leaves the gesture to the sheet's child views.
     */
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return if (locked) {
            false
        } else super.onInterceptTouchEvent(parent, child, event)
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        if (locked) {
            return false
        }
        return super.onTouchEvent(parent, child, event)
    }

    /**
     * Declining here keeps the sheet out of this nested scroll, so an inner scrolling view scrolls
     * alone.
     */
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        if (locked) {
            return false
        }
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
    }

    /**
     * Skipping super means none of dy is marked as consumed, so the inner view scrolls by the full
     * amount.
     */
    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (locked) {
            return
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }

    /**
     * Skipping super keeps the end of a nested scroll from making the sheet settle into another
     * state.
     */
    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, type: Int) {
        if (locked) {
            return
        }
        super.onStopNestedScroll(coordinatorLayout, child, target, type)
    }

    /**
     * Returning false leaves the fling to the inner scrolling view.
     */
    override fun onNestedPreFling(coordinatorLayout: CoordinatorLayout, child: V, target: View, velocityX: Float, velocityY: Float): Boolean {
        if (locked) {
            return false
        }
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
    }
}
