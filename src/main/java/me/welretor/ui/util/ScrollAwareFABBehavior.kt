/*
 * CoordinatorLayout behaviour that hides a floating action button while content scrolls down and
 * shows it again on upward scrolls. It reacts only to vertical nested scrolls.
 */
package me.welretor.ui.util

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ScrollAwareFABBehavior : FloatingActionButton.Behavior {
  constructor()
  /**
   * The (Context, AttributeSet) constructor is what lets the behaviour be inflated from a layout
   * attribute.
   */
  constructor(context: Context, attrs: AttributeSet?):super(context, attrs)

  override fun onStartNestedScroll(
      coordinatorLayout: CoordinatorLayout,
      child: FloatingActionButton,
      directTargetChild: View,
      target: View,
      axes: Int,
      type: Int
  ): Boolean {
    // Accepting only the vertical axis means onNestedScroll is called just for vertical scrolls.
    return axes == ViewCompat.SCROLL_AXIS_VERTICAL
  }

  override fun onNestedScroll(
      coordinatorLayout: CoordinatorLayout,
      child: FloatingActionButton,
      target: View,
      dxConsumed: Int,
      dyConsumed: Int,
      dxUnconsumed: Int,
      dyUnconsumed: Int,
      type: Int,
      consumed: IntArray
  ) {
    super.onNestedScroll(
        coordinatorLayout,
        child,
        target,
        dxConsumed,
        dyConsumed,
        dxUnconsumed,
        dyUnconsumed,
        type,
        consumed
    )
    // The button is hidden only while it is visible. It is shown again on an upward scroll,
    // including upward scroll left unconsumed at the top of the content.
    if (dyConsumed > 0 && child.visibility == View.VISIBLE) {
      child.hide(hideListener)
    } else if ((dyConsumed < 0 || dyUnconsumed < 0) && child.visibility != View.VISIBLE) {
      child.show()
    }
  }

  companion object {
    /**
     * Setting INVISIBLE instead of GONE matters because CoordinatorLayout skips GONE children for
     * nested scroll callbacks, so the show branch could never run.
     */
    private val hideListener = object : FloatingActionButton.OnVisibilityChangedListener() {
      @SuppressLint("RestrictedApi")
      override fun onHidden(fab: FloatingActionButton) {
        fab.visibility = View.INVISIBLE
      }
    }
  }
}
