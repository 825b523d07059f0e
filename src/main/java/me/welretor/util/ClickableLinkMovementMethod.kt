/*
 * Handles touches on text so that only a press or release directly over a ClickableSpan counts: a
 * press selects the span's text, a release calls its onClick, and a touch elsewhere clears the
 * selection. findClickableSpan maps the touch point into the text layout and can also be called on
 * its own through the companion.
 */
package me.welretor.util

import android.graphics.RectF
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

class ClickableLinkMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {

        // Returns true only when a span is under the touch, so touches elsewhere and all other
        // actions, such as moves, are reported as not handled.
        return when (event.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN -> {
                val link = findClickableSpan(widget, buffer, event)

                link?.also {
                    when (event.actionMasked) {
                        MotionEvent.ACTION_UP -> it.onClick(widget)
                        MotionEvent.ACTION_DOWN -> Selection.setSelection(
                            buffer,
                            buffer.getSpanStart(it),
                            buffer.getSpanEnd(it)
                        )
                    }
                } ?: Selection.removeSelection(buffer)
                link != null
            }
            else -> false
        }
    }

    companion object {

        @JvmStatic
        val instance: LinkMovementMethod
            get() = linkMovementMethodInstance

        /**
         * Created on first access without synchronization and shared by every caller of instance.
         */
        private val linkMovementMethodInstance: LinkMovementMethod by lazy(LazyThreadSafetyMode.NONE) { ClickableLinkMovementMethod() }

        private val tempRect = RectF()

        @JvmStatic
        fun findClickableSpan(textView: TextView, text: Spannable, event: MotionEvent): ClickableSpan? {
            val x = event.x.toInt()
            val y = event.y.toInt()
            // Converts view coordinates into layout coordinates by removing padding and adding the
            // scroll offset.
            val adjacentX = x - textView.totalPaddingLeft + textView.scrollX
            val adjacentY = y - textView.totalPaddingTop + textView.scrollY
            val aux = textView.layout
            val line = aux.getLineForVertical(adjacentY)
            val offset = aux.getOffsetForHorizontal(line, adjacentX.toFloat())
            tempRect.left = aux.getLineLeft(line)
            tempRect.top = aux.getLineTop(line).toFloat()
            tempRect.right = tempRect.left + aux.getLineWidth(line)
            tempRect.bottom = aux.getLineBottom(line).toFloat()
            // getOffsetForHorizontal returns the nearest offset even past a line's text, so the
            // point is first checked against the line's drawn bounds; a tap to the right of a
            // short line therefore finds no span.
            return if (tempRect.contains(adjacentX.toFloat(), adjacentY.toFloat())) {
                val clickableSpans = text.getSpans(offset, offset, ClickableSpan::class.java)
                if (clickableSpans.isNotEmpty()) clickableSpans[0] else null
            } else null
        }
    }
}
