/*
 * Binds one activity item to a themed card: linkified notes, an optional first image loaded with
 * Picasso, and an optional action button. The constructor sets the theme, link color and click
 * handling once. bind runs for each item and sets image and button visibility on every path, so
 * recycled holders keep no stale image or button. A button tap sends FeedCardEvent.RetryEvent with
 * the card view to the listener.
 */
package me.welretor.ui.activityfeed.holders

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import me.welretor.kcwmh.walmartevents.R

import me.welretor.model.activityfeed.Activity2
import me.welretor.ui.util.TextLinkifier
import me.welretor.ui.util.UiUtils
import me.welretor.util.PicassoProvider
import me.welretor.util.applyCardTheme

class FeedItemViewHolder(itemView: View, onCardItemClickListener: (View, FeedCardEvent) -> Unit) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
  private val contentText: TextView = itemView.findViewById(R.id.content)
  private val image: ImageView = itemView.findViewById(R.id.image)
  private val actionButton: TextView = itemView.findViewById(R.id.actionButton)

  init {
    itemView.applyCardTheme()
    contentText.setLinkTextColor(UiUtils.getActionBarColor(itemView.context))
    // Without LinkMovementMethod, the spans added in bind would display but not respond to taps.
    contentText.movementMethod = LinkMovementMethod.getInstance()

    actionButton.setOnClickListener {
      onCardItemClickListener(itemView, FeedCardEvent.RetryEvent)
    }
  }

  fun bind(feedItem: Activity2) {

    val spannable: Spannable = SpannableString(feedItem.notes)
    TextLinkifier.linkifyText(spannable)
    contentText.text = spannable

    val images = feedItem.images
    // Only the first image is used; a null list, empty list, null entry or null url hides the
    // image view.
    if (images != null && images.isNotEmpty() && images[0] != null) {

      val url = images[0].url
      if (url != null) {
        image.visibility = View.VISIBLE
        val picasso = PicassoProvider.getPicasso(itemView.context)
        picasso.load(images[0].url)
            .fit()
            .centerInside()
            .into(image)
      } else image.visibility = View.GONE

    } else {
      image.visibility = View.GONE
    }

    val calls = feedItem.callToAction

    if (calls != null && calls.isNotEmpty() && calls[0] != null) {

      val action = calls[0]
      action?.let { action ->
        action.title?.let { title ->
          if(title.isNotEmpty()){
            actionButton.text = action.title
            actionButton.visibility = View.VISIBLE
            // Returning early means the GONE below applies only when no non-empty first title is
            // found.
            return
          }
        }
      }
    }

    actionButton.visibility = View.GONE

  }


}
