/*
 * Wraps one UserProfile passed at construction and returns it unchanged from getUser.
 */
package me.welretor.events;

import me.welretor.model.UserProfile;

public class UserHolder {

    private UserProfile user;

    public UserHolder(UserProfile user) {
        this.user = user;
    }

    public UserProfile getUser() {
        return user;
    }
}
