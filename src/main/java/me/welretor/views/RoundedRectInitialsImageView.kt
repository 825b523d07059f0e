/*
 * Inflates a layout that holds an image view and a text view for initials. setImageWithInitials
 * first sets the initials derived from the name. It then hands the image URL and both views to
 * loadIntialsOrImage on the shared Picasso instance, which decides which of the two views is
 * shown.
 */
package me.welretor.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import me.welretor.image.ImageUtils
import me.welretor.kcwmh.walmartevents.R
import me.welretor.util.PicassoProvider
import me.welretor.util.loadIntialsOrImage

class RoundedRectInitialsImageView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val icon: ImageView
    private val initialsView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.rounded_rect_initials_imageview, this)
        icon = findViewById(R.id.icon)
        initialsView = findViewById(R.id.initials)
    }

    fun setImageWithInitials(imageUrl: String?, name: String?) {
        // The name is trimmed before conversion; a null name is passed to toInitials as null.
        initialsView.text = ImageUtils.toInitials(name?.trim())

        val picasso = PicassoProvider.getPicasso(context)
        picasso.loadIntialsOrImage(imageUrl, icon, initialsView)
    }
}
