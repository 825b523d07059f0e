/*
 * Contract for the user-action cache: queries and updates for likes, bookmarks with waitlist
 * flags, follows, check-ins, poll answers, ratings and satisfaction responses, plus listener
 * registration, a loaded flag and refresh. CacheManager implements it and returns itself from
 * getInstance and its store getters.
 */
package me.welretor.cache;

import java.util.List;

import me.welretor.model.ItemRating;
import me.welretor.model.activityfeed.Activity2;

public interface CacheStore {
    void addLike(String mappingId);

    void addListener(CacheListener listener);

    void markCheckedIn(String mappingId);

    /**
     * In CacheManager the callback runs on the main thread after the row write; null is allowed.
     */
    void addFollowing(String userId, CacheManager.CacheCallback callback);

    List<String> getAgendaIds();

    String getPollAnswer(String mappingId);

    ItemRating getRating(String mappingId);

    /**
     * getValue and contains are keyed by a numeric temporary id rather than a mapping id, and they
     * pair with saveSatisfaction and removeSatisfaction.
     */
    String getValue(long tempId);

    boolean hasCompletedPoll(String mappingId);

    boolean hasRating(String mappingId);

    boolean contains(long tempId);

    boolean isCheckedIn(String mappingId);

    boolean isBookmarked(Activity2 activity);

    boolean isBookmarked(String mappingId);

    boolean isWaitlisted(String mappingId);

    boolean isFollowing(Activity2 activity);

    boolean isFollowing(String userId);

    boolean isLiked(Activity2 activity);

    boolean isLoaded();

    void refresh();

    void removeWaitlisted(String mappingId);

    void removeLike(String mappingId);

    void removeCheckIn(String mappingId);

    void removeListener(CacheListener listener);

    void removeRating(String mappingId);

    void removeSatisfaction(long tempId);

    void setWaitlisted(String mappingId, boolean set);

    void setPollAnswer(String mappingId, String answer);

    void saveRating(String mappingId, ItemRating rating);

    void saveSatisfaction(long tempId, int rating);

    void removeFollowing(String userId, CacheManager.CacheCallback callback);
}
