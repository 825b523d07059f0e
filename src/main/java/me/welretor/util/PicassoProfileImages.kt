/*
 * Picasso extensions that show the initials view first and swap in the image only when loading
 * succeeds. On error the initials stay visible.
 */
package me.welretor.util

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import me.welretor.image.ImageUtils

fun Picasso.loadProfileImage(url: String?, imageView: ImageView, initialsView: TextView, radius:Float) {
  initialsView.visibility = View.VISIBLE
  imageView.visibility = View.INVISIBLE

  // Cancelling any earlier request for this view stops an older, slower load from overwriting the
  // new state.
  cancelRequest(imageView)
  if (!url.isNullOrBlank() && !ImageUtils.isNoFaceImage(url)) {
    load(url)
        .fit()
        .centerCrop()
        .transform(RoundedCornersTransformation("user-profile-$url-$radius", radius))
        .into(imageView, object : Callback {
          override fun onSuccess() {
            imageView.visibility = View.VISIBLE
            initialsView.visibility = View.INVISIBLE
          }

          override fun onError(e: Exception) {
          }
        })
  }
}

fun Picasso.loadIntialsOrImage(url: String?, imageView: ImageView, initialsView: TextView) {
  initialsView.visibility = View.VISIBLE
  imageView.visibility = View.INVISIBLE

  cancelRequest(imageView)
  // A null or blank url leaves the initials showing. Unlike loadProfileImage, this skips the
  // no-face check, cropping and rounding.
  when (url.isNullOrBlank()) {
    true -> {
    }
    false -> load(url)
        .into(imageView, object : Callback {
          override fun onSuccess() {
            imageView.visibility = View.VISIBLE
            initialsView.visibility = View.INVISIBLE
          }

          override fun onError(e: Exception) {
          }
        })
  }
}
