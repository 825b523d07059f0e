/*
 * After inflation, applies the event theme to the text view's background when that background is a
 * RippleDrawable. Other backgrounds are left as they are. A background set after inflation is not
 * themed.
 */
package me.welretor.views

import android.content.Context
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import me.welretor.util.applyEventTheme

class ThemedRippleTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (background is RippleDrawable) {
            (background as RippleDrawable).applyEventTheme(context)
        }
    }
}
