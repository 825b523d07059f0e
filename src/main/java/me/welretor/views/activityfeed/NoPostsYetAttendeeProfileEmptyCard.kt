/*
 * Shows an empty-state card for an attendee profile with no posts, with text and one button chosen
 * by whether the current user follows that attendee. observe stores the click callback and feeds
 * LiveData profiles into user; each profile, and each UserEvent about that user from another
 * sender, re-runs updateContent. A button tap becomes a FeedCardEvent.EmptyCardEvent: a direct
 * message when following, otherwise a follow request. EventBus registration and the LiveData
 * observer last only while the card is attached.
 */
package me.welretor.views.activityfeed

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import me.welretor.cache.CacheManager
import me.welretor.events.UserEvent
import me.welretor.image.ImageUtils
import me.welretor.kcwmh.walmartevents.R
import me.welretor.model.UserProfile
import me.welretor.ui.activityfeed.holders.FeedCardEvent
import me.welretor.ui.activityfeed.holders.UserAction

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NoPostsYetAttendeeProfileEmptyCard(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), View.OnClickListener {
    private lateinit var messageText: TextView
    private lateinit var buttonText: TextView
    /**
     * Follow state read in the last updateContent; onClick branches on it rather than asking the
     * cache again.
     */
    private var following: Boolean = false
    private var userLiveData: LiveData<UserProfile>? = null
    private lateinit var onCardItemClickListener: (View, FeedCardEvent) -> Unit
    private var user: UserProfile? = null
    /**
     * Null emissions are ignored, so the card keeps the last user shown.
     */
    private val userObserver = Observer<UserProfile> { user ->
        if (user != null) {
            setUser(user)
        }
    }
    private fun setUser(user: UserProfile?) {
        this.user = user
        if (this.user != null) {
            updateContent()
        }
    }
    /**
     * Views come from the XML children, so the card has to be inflated from a layout before
     * updateContent or a click can touch them.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        messageText = findViewById(R.id.content)
        buttonText = findViewById(R.id.cta)
        buttonText.setOnClickListener(this)
    }

    fun observe( data: LiveData<UserProfile>?, fragment: Fragment, cardItemClickListener: (View, FeedCardEvent) -> Unit) {
        // Kept so that the observer is removed again on detach.
        userLiveData = data
        data?.observe(fragment as LifecycleOwner, userObserver)
        // Must run before any button tap, since both onClick paths read this lateinit callback.
        this.onCardItemClickListener = cardItemClickListener
    }

    /**
     * Visibility is reset to VISIBLE first so a button hidden in an earlier state returns, e.g.
     * following without direct messaging hides it, but a later unfollow shows the follow button
     * again.
     */
    private fun updateContent() {
        user?.let { user ->
            following = CacheManager.getInstance().isFollowing(user.userId)
            val description = this@NoPostsYetAttendeeProfileEmptyCard.resources
            buttonText.visibility = View.VISIBLE
            if (following) {
                if (ImageUtils.canDirectMessage(context, user)) {
                    messageText.text = description.getText(R.string.following_attendee_no_posts_yet_content)
                    buttonText.text = description.getText(R.string.Direct_Message)
                } else {
                    messageText.text = description.getText(R.string.following_attendee_no_posts_yet_no_direct_msg_content)
                    buttonText.visibility = View.GONE
                }
            } else {
                messageText.text = description.getText(R.string.Follow_them_to_get_their_updates)
                buttonText.text = description.getText(R.string.follow_button)
            }
        }
    }

    override fun onClick(view: View?) {
        if (view == buttonText) {
            if (following) {
                this.sendDirectMessage()
            } else {
                this.toggleFollow()
            }
        }
    }

    private fun sendDirectMessage() {
        // Requires user to be set, so observe must have delivered a profile before the tap.
        val userAction = UserAction.DirectMessage(this.user!!)
        this.onCardItemClickListener.invoke(this, FeedCardEvent.EmptyCardEvent(userAction))
    }

    private fun toggleFollow() {
        val follow = UserAction.Follow(this.user!!, !following)
        this.onCardItemClickListener.invoke(this, FeedCardEvent.EmptyCardEvent(follow))
        // Re-reads the follow state from CacheManager, so the text changes only once the cache
        // reflects the request.
        updateContent()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
        userLiveData?.removeObserver(userObserver)
    }

    /**
     * Delivered on the main thread because updateContent changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserEvent) {
        // Skips events this card sent itself and events for other users.
        if (event.sender != this) {
            if (event.userId == user?.userId) {
                this.updateContent()
            }
        }
    }
}
