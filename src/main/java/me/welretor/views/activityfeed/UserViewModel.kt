/*
 * Holds one observable user profile, kept across configuration changes like any ViewModel.
 */
package me.welretor.views.activityfeed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import me.welretor.model.UserProfile

internal class UserViewModel : ViewModel() {
    val user: MutableLiveData<UserProfile> = MutableLiveData()
}
