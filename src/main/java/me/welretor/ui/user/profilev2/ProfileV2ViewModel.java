/*
 * Holds one profile page as built by the loader: the user, their groups, follow lists and badges,
 * plus a status code. It is Serializable so fragments can carry it in argument bundles, and its
 * package-private constructor limits creation to this package.
 */
package me.welretor.ui.user.profilev2;

import java.io.Serializable;
import java.util.List;

import me.welretor.model.Badge;
import me.welretor.model.UserGroup;
import me.welretor.model.UserProfile;

public class ProfileV2ViewModel implements Serializable {
    public String userId;
    public UserProfile user;
    public List<UserGroup> userGroups;
    public List<UserProfile> following;
    public List<UserProfile> followers;
    public List<Badge> allBadges;
    public List<Badge> acquiredBadges;
    public int status;

    ProfileV2ViewModel() {
    }

    @Override
    public String toString() {
        return "ProfileV2ViewModel{" +
                "userId='" + userId + '\'' +
                ", user=" + user +
                ", userGroupList=" + userGroups +
                ", following=" + following +
                ", followers=" + followers +
                ", allBadges=" + allBadges +
                ", acquiredBadges=" + acquiredBadges +
                ", status=" + status +
                '}';
    }
}
