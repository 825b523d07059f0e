package me.welretor.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.webkit.WebView
import androidx.core.content.ContextCompat
import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.util.UiUtils

/**
 * Elevation, outline and background are set together so the shadow follows CardOutlineProvider's
 * shape.
 */
fun View.applyCardTheme() {
  val ctx = context
  translationZ = ctx.resources.getDimension(R.dimen.new_card_elevation)
  outlineProvider = CardOutlineProvider(ctx)
  background = ContextCompat.getDrawable(ctx, R.drawable.card_background2)
}

/**
 * Return true if the (x, y) coordinate pair is within `slop` pixels of the bounding
 * box of this [View].
 *
 * @param x X coordinate of the point to see if its within `slop` of bounds
 * @param y Y coordinate of the point to see if its within `slop` of bounds
 * @param slop Margin of pixels to add to the bounding rectangle
 */
fun View.pointInView(x: Float, y: Float, slop: Int): Boolean =
    x >= -slop && y >= -slop && x < (right - left + slop) && y < (bottom - top + slop)

/**
 * Wraps the passed data in a page whose CSS breaks long words instead of letting them overflow.
 */
fun WebView.loadDataWithBaseURLAndWelreTorCSS(data: String) {
  val html = "<html><head>" +
      "<style type=\"text/css\">" +
      "body{word-wrap: break-word;}" +
      "</style></head>" +
      "<body>" +
      org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(data) +
      "</body></html>"

  // A null base URL loads the page with no origin to resolve relative links against.
  loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
}

/**
 * Gives the ripple the event's brand color, translucent, so touch feedback follows the event
 * theme.
 */
fun RippleDrawable.applyEventTheme(context: Context) {
  setColor(ColorStateList.valueOf(UiUtils.getTranslucentBrandColor(context)))
}
