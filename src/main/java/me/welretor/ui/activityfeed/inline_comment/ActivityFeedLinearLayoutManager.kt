/*
 * A vertical list layout manager for the activity feed. It refuses scroll requests that come from
 * its children, so a child gaining focus or asking for a rectangle does not move the list. It also
 * offers two smooth-scroll helpers. Each helper builds a LinearSmoothScroller, sets its target
 * position and hands it to startSmoothScroll.
 */
package me.welretor.ui.activityfeed.inline_comment

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

internal class ActivityFeedLinearLayoutManager(private val context: Context) : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
    private class OffsetSmoothScroller(context: Context, private val offset: Int) : LinearSmoothScroller(context) {
        // Places the start of the target view `offset` pixels above the end of the box.
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // The result is the distance the view moves, and the snap preference is ignored. For
            // example, with boxEnd 1000, viewStart 1200 and offset 300, dt is -500, which moves
            // the view's start to 700, 300 pixels above the box's bottom.
            return boxEnd - viewStart - offset
        }
    }

    /**
     * Returning false without calling super reports that no scroll happened. A focused child or
     * one asking for a rectangle therefore never moves the list.
     */
    override fun requestChildRectangleOnScreen(parent: RecyclerView, child: View, rect: Rect, immediate: Boolean, focusedChildVisible: Boolean): Boolean {
        return false
    }

    /**
     * offsetTop is measured upward from the bottom edge of the list, as OffsetSmoothScroller
     * computes it, not downward from the top.
     */
    fun smoothScrollToPositionWithOffset(position: Int, offsetTop: Int) {
        val scroller = OffsetSmoothScroller(context, offsetTop)
        scroller.setTargetPosition(position)
        startSmoothScroll(scroller)
    }

    fun smoothScrollToStart() {
        val scroller: LinearSmoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                // Aligns the top of item 0 with the top of the list, even if the scroll would
                // otherwise stop once the item became partly visible.
                return SNAP_TO_START
            }
        }
        scroller.setTargetPosition(0)
        startSmoothScroll(scroller)
    }
}
