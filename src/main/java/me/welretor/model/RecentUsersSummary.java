package me.welretor.model;

import java.util.List;

/**
 * A poll's responses as a poll card shows them: the counts, and the recent users as the people
 * who responded.
 */
public class RecentUsersSummary extends PollResponses {
    private static final long serialVersionUID = 1L;

    /**
     * The same list as getRecentUsers, not a copy. A change through either shows in both.
     */
    public List<UserProfile> getResponders() {
        return recentUsers;
    }
}
