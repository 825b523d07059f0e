package me.welretor.cache;

import java.util.List;

import me.welretor.model.ItemRating;
import me.welretor.model.activityfeed.Activity2;

/**
 * In-memory view of the user's sync actions (likes, favorites, follows, polls, ratings and
 * similar), keyed by mapping id.
 */
public interface CacheStore {
    void addLike(String mappingId);

    void addListener(CacheListener listener);

    void addShowUp(String mappingId);

    void followUser(String userId, CacheManager.DoneCallback callback);

    List<String> getFavoriteIds();

    String getPollAnswer(String mappingId);

    ItemRating getRating(String mappingId);

    /**
     * tempId is stored as its decimal string, so 42 and "42" share an entry.
     */
    String getSatisfactionResponse(long tempId);

    boolean hasPollResponse(String mappingId);

    boolean hasRating(String mappingId);

    boolean hasSatisfactionResponse(long tempId);

    boolean hasShowUp(String mappingId);

    boolean isFavorite(Activity2 activity);

    boolean isFavorite(String mappingId);

    boolean isFavoriteSet(String mappingId);

    boolean isFollowing(Activity2 activity);

    boolean isFollowing(String userId);

    boolean isLiked(Activity2 activity);

    boolean isLoaded();

    void refresh();

    void removeFavorite(String mappingId);

    void removeLike(String mappingId);

    void removeListener(CacheListener listener);

    void removeRating(String mappingId);

    void removeSatisfactionResponse(long tempId);

    void setFavorite(String mappingId, boolean set);

    void setPollAnswer(String mappingId, String answer);

    void setRating(String mappingId, ItemRating rating);

    void setSatisfactionResponse(long tempId, int rating);

    void unfollowUser(String userId, CacheManager.DoneCallback callback);
}
