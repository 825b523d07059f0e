/*
 * Sets a drawable's color filter to a new PorterDuff filter built from the given color and mode.
 */
package me.welretor.util

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

object ColorFilterUtils {

    @JvmStatic
    fun applyColorFilter(drawable: Drawable, @ColorInt color: Int, mode: PorterDuff.Mode) {
        drawable.colorFilter = PorterDuffColorFilter(color, mode)
    }
}
