/*
 * Callback that receives the reloaded user profile, or null when an update failed.
 */
package me.welretor.social;

import me.welretor.model.UserProfile;

public interface UserUpdateListener {
	public void userUpdated(UserProfile updatedUser);
}
