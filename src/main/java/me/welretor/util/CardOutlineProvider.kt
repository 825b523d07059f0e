/*
 * Outline provider for card-styled views. It casts the shadow from a rounded rectangle slightly
 * narrower than the background, shifted down by 4 dp.
 */
package me.welretor.util

import android.content.Context
import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider
import kotlin.math.max
import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.util.UiUtils

internal class CardOutlineProvider(context: Context) : ViewOutlineProvider() {
  private val rect = Rect()
  private val offset = UiUtils.dpToPx(4, context)
  private val cornerRadius =
      context.resources.getDimension(R.dimen.new_card_corner_radius)

  override fun getOutline(view: View, outline: Outline) {
    val background = view.background
    background?.copyBounds(rect)
    // Example: a 200 x 100 px background with a 12 px offset gives left 1, right 199 and bottom
    // 88, then is moved down to span 12 to 100.
    rect.set(
        (rect.width() * 0.005f).toInt(),
        0,
        (rect.width() * 0.995f).toInt(),
        max(0, rect.height() - offset)
    )
    rect.offset(0, offset)
    outline.setRoundRect(rect, cornerRadius)
  }
}
