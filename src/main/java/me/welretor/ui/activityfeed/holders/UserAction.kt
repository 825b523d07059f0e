/*
 * User actions: Empty with no data, Follow carrying an isFollowing flag, or DirectMessage; each
 * data class overrides toString with its own label.
 */
package me.welretor.ui.activityfeed.holders

import me.welretor.model.UserProfile

sealed class UserAction {
    object Empty: UserAction()
    data class Follow(val user: UserProfile, val isFollowing: Boolean): UserAction() {
        override fun toString(): String {
            return "FollowUser(user=$user, isFollowing=$isFollowing)"
        }
    }
    data class DirectMessage(val user: UserProfile): UserAction() {
        override fun toString(): String {
            return "DirectMessageUser(user=$user)"
        }
    }
}
