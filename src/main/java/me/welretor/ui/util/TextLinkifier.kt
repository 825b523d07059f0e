/*
 * Adds bold, underline-free links to a Spannable in place, for every pattern Linkify supports.
 */
package me.welretor.ui.util

import android.graphics.Typeface
import android.text.Spannable
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.util.Linkify

object TextLinkifier {
  /**
   * Do typical linkify and then replace the found URLSpans with bold NoUnderlineUrlSpans
   */
  @JvmStatic
  fun linkifyText(text: Spannable) {
    Linkify.addLinks(text, Linkify.ALL)
    // getSpans returns an array, so removing and adding spans inside the loop does not disturb the
    // iteration. Each replacement keeps the original url, start and end.
    for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
      val start = text.getSpanStart(span)
      val end = text.getSpanEnd(span)
      text.removeSpan(span)
      text.setSpan(NoUnderlineUrlSpan(span.url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      text.setSpan(
          StyleSpan(Typeface.BOLD), start, end,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
      )
    }
  }
}
