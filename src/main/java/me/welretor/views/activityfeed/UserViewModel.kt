package me.welretor.views.activityfeed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.r

import me.welretor.model.UserProfile

internal class UserViewModel : ViewModel() {
    /**
     * Holds the profile the card observes through NoPostsYetAttendeeProfileEmptyCard.observe.
     */
    val userLiveData: r<UserProfile> = r()
}
