/*
 * Keeps an in-memory map of the user's actions (likes, favorites, follows, check-ins, poll
 * answers, ratings and satisfaction responses) mirrored from the user sync table behind a content
 * provider. The instance is built lazily; it registers a CacheChangeObserver and starts a
 * LoadTask. That task reads every row into a fresh map, and replaceAll swaps the map in under the
 * write lock and sets loaded. Listeners are then told on the main thread. Each add, set or remove
 * call updates the map at once, then inserts or deletes the matching row on a background
 * AsyncTask. Entries are keyed by action type ordinal and mapping id.
 */
package me.welretor.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import me.welretor.WelreTorApplication;
import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.db.provider.UserSyncTable;
import me.welretor.image.ImageUtils;
import me.welretor.model.ItemRating;
import me.welretor.model.UserActionType;
import me.welretor.model.UserSyncAction;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class CacheManager implements CacheStore {
    private static final String TAG = ClassNames.getClassName(CacheManager.class);
    /**
     * Published through double-checked locking in getInstance; volatile makes the fully built
     * instance visible to threads that skip the lock.
     */
    private static volatile CacheStore instance = null;
    private static final Object instanceLock = new Object();
    /**
     * Serializes ItemRating values to and from the metadata of rating entries.
     */
    private static Gson gson = ImageUtils.createGson();
    /**
     * False until the first LoadTask reaches replaceAll; a later reload that fails leaves it true.
     */
    private volatile boolean loaded = false;
    /**
     * Application context, used for every content resolver call, including the calls made from the
     * background tasks.
     */
    private Context context = WelreTorApplication.getInstance();
    /**
     * Initial capacity 64, load factor 0.9, concurrency level 8. Keys come from buildKey; each
     * value is the last action stored for that type and id.
     */
    private Map<String, UserSyncAction> cache = new ConcurrentHashMap<>(64, 0.9f, 8);
    /**
     * Iterated in LoadTask.onPostExecute on the main thread, once per finished load.
     */
    private List<CacheListener> listeners = new ArrayList<>();
    /**
     * Fair mode hands the lock to waiting threads roughly in arrival order, so a stream of readers
     * does not hold off a pending replaceAll. Single-entry puts and removes take the read lock, so
     * they run together on the concurrent map but still wait out a replaceAll.
     */
    private ReadWriteLock rwLock = new ReentrantReadWriteLock(true);

    /**
     * Runs on the main thread after the background insert or delete for addFollowing or
     * removeFollowing completes.
     */
    public interface CacheCallback {
        void onComplete();
    }

    @SuppressLint({"StaticFieldLeak"})
    private class DeleteTask extends AsyncTask<UserSyncAction, Void, Void> {
        private CacheCallback callback;

        DeleteTask(CacheCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(UserSyncAction... items) {
            UserSyncAction item = items[0];
            CacheManager.this.context.getContentResolver().delete(UserSyncTable.CONTENT_URI, UserSyncTable.selectionClause(), UserSyncTable.selectionArgs(item.getType(), item.getMappingId()));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Null for every caller except removeFollowing, which may pass one.
            if (this.callback != null) {
                this.callback.onComplete();
            }
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    private class InsertTask extends AsyncTask<UserSyncAction, Void, Void> {
        private CacheCallback callback;

        InsertTask(CacheCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(UserSyncAction... items) {
            UserSyncAction item = items[0];
            CacheManager.this.context.getContentResolver().insert(UserSyncTable.CONTENT_URI, item.toContentValues());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Null for every caller except addFollowing, which may pass one.
            if (this.callback != null) {
                this.callback.onComplete();
            }
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        private LoadTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try (Cursor c = CacheManager.this.context.getContentResolver().query(UserSyncTable.CONTENT_URI, ListQueries.UserSyncColumns.userSyncColumns, null, null, null)) {
                if (c != null) {
                    // A separate map is filled first, so readers keep seeing the previous contents
                    // until replaceAll swaps them in one step under the write lock.
                    Map<String, UserSyncAction> items = new HashMap<>();
                    while (c.moveToNext()) {
                        UserSyncAction item = new UserSyncAction(c);
                        // Rows with the same type and mapping id collapse to one key; the later
                        // row in cursor order wins.
                        items.put(CacheManager.this.buildKey(item.getType(), item.getMappingId()), item);
                    }
                    CacheManager.this.replaceAll(items);
                }
            } catch (Exception e) {
                // A failed query or row parse leaves the previous map and the loaded flag
                // untouched.
                Logger.error(CacheManager.TAG, "Error loading db into cache: " + e.getLocalizedMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Listeners are notified after every load, including one that failed or got a null
            // cursor.
            for (CacheListener listener : CacheManager.this.listeners) {
                listener.onCacheLoaded();
            }
        }
    }

    /**
     * The first call builds the instance, which registers the observer and starts the first load;
     * later calls return it without locking.
     */
    public static CacheStore getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new CacheManager();
            }
        }
        return instance;
    }

    /**
     * Only drops the reference; the next getInstance builds and loads a new instance, and the old
     * instance's observer registration is left as it was.
     */
    public static void resetInstance() {
        synchronized (instanceLock) {
            instance = null;
        }
    }

    /**
     * The store, user-action and favorites caches callers name are all this one store.
     */
    public static CacheStore getStore() {
        return getInstance();
    }

    public static CacheStore getCacheStore() {
        return getInstance();
    }

    public static CacheStore getUserActionCache() {
        return getInstance();
    }

    public static CacheStore getFavoritesCache() {
        return getInstance();
    }

    /**
     * Unlike the other getters, this returns a separate ChannelCacheManager built from the
     * application instance.
     */
    public static ChannelCacheManager getChannelCache() {
        return ChannelCacheManager.getInstance(WelreTorApplication.getInstance());
    }

    private CacheManager() {
        // notifyForDescendants is true, so a change reported for any URI under the sync table URI
        // triggers a reload.
        this.context.getContentResolver().registerContentObserver(UserSyncTable.CONTENT_URI, true, new CacheChangeObserver(this));
        reload();
    }

    @Override
    public void refresh() {
        reload();
    }

    /**
     * Each call starts a new full LoadTask; checkDatabaseEncryption runs first on the calling
     * thread.
     */
    public void reload() {
        WelreTorApplication.checkDatabaseEncryption();
        new LoadTask().execute(new Void[0]);
    }

    @Override
    public void addListener(CacheListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(CacheListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public boolean isLiked(Activity2 a) {
        return findLike(a) != null;
    }

    @Override
    public void addLike(String mappingId) {
        UserSyncAction item = new UserSyncAction();
        item.setType(UserActionType.LIKE);
        item.setMappingId(mappingId);
        putEntry(buildKey(UserActionType.LIKE, mappingId), item);
        new InsertTask(null).execute(new UserSyncAction[]{item});
    }

    @Override
    public void removeLike(String mappingId) {
        UserSyncAction item = new UserSyncAction();
        item.setType(UserActionType.LIKE);
        item.setMappingId(mappingId);
        // The entry leaves the map at once; the row delete runs in the background with the same
        // type and id.
        removeEntry(buildKey(UserActionType.LIKE, mappingId));
        new DeleteTask(null).execute(new UserSyncAction[]{item});
    }

    @Override
    public void setWaitlisted(String mappingId, boolean set) {
        UserSyncAction item = new UserSyncAction();
        item.setType(UserActionType.FAVORITE);
        item.setMappingId(mappingId);
        // The waitlisted flag carries the favorite's set state; isWaitlisted reads it back.
        item.setWaitlisted(Boolean.valueOf(set));
        putEntry(buildKey(UserActionType.FAVORITE, mappingId), item);
        new InsertTask(null).execute(new UserSyncAction[]{item});
    }

    @Override
    public void removeWaitlisted(String mappingId) {
        UserSyncAction item = new UserSyncAction();
        item.setType(UserActionType.FAVORITE);
        item.setMappingId(mappingId);
        removeEntry(buildKey(UserActionType.FAVORITE, mappingId));
        new DeleteTask(null).execute(new UserSyncAction[]{item});
    }

    /**
     * Any FAVORITE entry counts, whatever its waitlisted flag: after setWaitlisted(id, false),
     * isBookmarked(id) is true and isWaitlisted(id) is false.
     */
    @Override
    public boolean isBookmarked(Activity2 a) {
        return findFavorite(a) != null;
    }

    @Override
    public boolean isBookmarked(String mappingId) {
        return findFavoriteById(mappingId) != null;
    }

    @Override
    public boolean isWaitlisted(String mappingId) {
        boolean z = false;
        UserSyncAction item = findFavoriteById(mappingId);
        if (item == null) {
            return false;
        }
        if (item.isWaitlisted()) {
            z = true;
        }
        return z;
    }

    @Override
    public List<String> getAgendaIds() {
        List<String> ids = new ArrayList<>();
        Lock writeLock = this.rwLock.writeLock();
        try {
            writeLock.lock();
            for (UserSyncAction sync : this.cache.values()) {
                if (sync.getType() == UserActionType.FAVORITE) {
                    ids.add(sync.getMappingId());
                }
            }
            return ids;
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean isFollowing(String userId) {
        return findFollowingById(userId) != null;
    }

    @Override
    public boolean isFollowing(Activity2 a) {
        return findFollowing(a) != null;
    }

    @Override
    public void addFollowing(String userId, CacheCallback callback) {
        UserSyncAction item = new UserSyncAction();
        item.setType(UserActionType.FOLLOWING);
        item.setMappingId(userId);
        putEntry(buildKey(UserActionType.FOLLOWING, userId), item);
        new InsertTask(callback).execute(new UserSyncAction[]{item});
    }

    @Override
    public void removeFollowing(String userId, CacheCallback callback) {
        UserSyncAction item = new UserSyncAction();
        item.setType(UserActionType.FOLLOWING);
        item.setMappingId(userId);
        removeEntry(buildKey(UserActionType.FOLLOWING, userId));
        new DeleteTask(callback).execute(new UserSyncAction[]{item});
    }

    @Override
    public boolean isCheckedIn(String mappingId) {
        return findEntry(UserActionType.SHOWUP, mappingId) != null;
    }

    @Override
    public void markCheckedIn(String mappingId) {
        UserSyncAction item = new UserSyncAction();
        item.setType(UserActionType.SHOWUP);
        item.setMappingId(mappingId);
        putEntry(buildKey(UserActionType.SHOWUP, mappingId), item);
        new InsertTask(null).execute(new UserSyncAction[]{item});
    }

    @Override
    public void removeCheckIn(String mappingId) {
        UserSyncAction item = new UserSyncAction();
        item.setType(UserActionType.SHOWUP);
        item.setMappingId(mappingId);
        removeEntry(buildKey(UserActionType.SHOWUP, mappingId));
        new DeleteTask(null).execute(new UserSyncAction[]{item});
    }

    @Override
    public boolean hasCompletedPoll(String mappingId) {
        return findEntry(UserActionType.POLL, mappingId) != null;
    }

    @Override
    public String getPollAnswer(String mappingId) {
        if (findEntry(UserActionType.POLL, mappingId) != null) {
            return findEntry(UserActionType.POLL, mappingId).getMetadata();
        }
        return null;
    }

    @Override
    public void setPollAnswer(String mappingId, String answer) {
        UserSyncAction item = new UserSyncAction();
        item.setType(UserActionType.POLL);
        item.setMappingId(mappingId);
        item.setMetadata(answer);
        putEntry(buildKey(UserActionType.POLL, mappingId), item);
        new InsertTask(null).execute(new UserSyncAction[]{item});
    }

    @Override
    public boolean hasRating(String mappingId) {
        return findEntry(UserActionType.RATING, mappingId) != null;
    }

    @Override
    public ItemRating getRating(String mappingId) {
        UserSyncAction item = findEntry(UserActionType.RATING, mappingId);
        // Metadata holds the rating as Gson JSON written by saveRating.
        return item != null ? gson.fromJson(item.getMetadata(), ItemRating.class) : null;
    }

    @Override
    public void saveRating(String mappingId, ItemRating rating) {
        UserSyncAction item = new UserSyncAction();
        item.setType(UserActionType.RATING);
        item.setMappingId(mappingId);
        item.setMetadata(gson.toJson(rating));
        putEntry(buildKey(UserActionType.RATING, mappingId), item);
        new InsertTask(null).execute(new UserSyncAction[]{item});
    }

    @Override
    public void removeRating(String mappingId) {
        UserSyncAction item = new UserSyncAction();
        item.setType(UserActionType.RATING);
        item.setMappingId(mappingId);
        removeEntry(buildKey(UserActionType.RATING, mappingId));
        new DeleteTask(null).execute(new UserSyncAction[]{item});
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    @Override
    public boolean contains(long tempId) {
        return findEntry(UserActionType.SATISFACTION_RESPONSE, Long.toString(tempId)) != null;
    }

    @Override
    public String getValue(long tempId) {
        if (findEntry(UserActionType.SATISFACTION_RESPONSE, Long.toString(tempId)) != null) {
            return findEntry(UserActionType.SATISFACTION_RESPONSE, Long.toString(tempId)).getMetadata();
        }
        return null;
    }

    @Override
    public void saveSatisfaction(long tempId, int rating) {
        UserSyncAction item = new UserSyncAction();
        item.setType(UserActionType.SATISFACTION_RESPONSE);
        item.setMappingId(Long.toString(tempId));
        item.setMetadata(Integer.toString(rating));
        putEntry(buildKey(UserActionType.SATISFACTION_RESPONSE, Long.toString(tempId)), item);
        new InsertTask(null).execute(new UserSyncAction[]{item});
    }

    @Override
    public void removeSatisfaction(long tempId) {
        UserSyncAction item = new UserSyncAction();
        item.setType(UserActionType.SATISFACTION_RESPONSE);
        item.setMappingId(Long.toString(tempId));
        removeEntry(buildKey(UserActionType.SATISFACTION_RESPONSE, Long.toString(tempId)));
        new DeleteTask(null).execute(new UserSyncAction[]{item});
    }

    /**
     * The read lock lets lookups run alongside puts and removes, but they wait while replaceAll
     * holds the write lock.
     */
    private UserSyncAction getEntry(String key) {
        Lock readLock = this.rwLock.readLock();
        try {
            readLock.lock();
            UserSyncAction userSyncAction = this.cache.get(key);
            return userSyncAction;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Takes the read lock, not the write lock: the concurrent map handles concurrent puts, and the
     * lock only keeps puts from interleaving with replaceAll.
     */
    private void putEntry(String key, UserSyncAction item) {
        Lock readLock = this.rwLock.readLock();
        try {
            readLock.lock();
            this.cache.put(key, item);
        } finally {
            readLock.unlock();
        }
    }

    private void removeEntry(String key) {
        Lock readLock = this.rwLock.readLock();
        try {
            readLock.lock();
            this.cache.remove(key);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Clears and refills under the write lock, so no lookup sees a half-filled map, then marks the
     * cache loaded.
     */
    private void replaceAll(Map<String, UserSyncAction> items) {
        Lock writeLock = this.rwLock.writeLock();
        try {
            writeLock.lock();
            this.cache.clear();
            this.cache.putAll(items);
            this.loaded = true;
        } finally {
            writeLock.unlock();
        }
    }

    private UserSyncAction findEntry(UserActionType type, String mappingId) {
        return getEntry(buildKey(type, mappingId));
    }

    private UserSyncAction findLike(Activity2 a) {
        return findLikeById(a.getMappingId());
    }

    private UserSyncAction findLikeById(String mappingId) {
        return findEntry(UserActionType.LIKE, mappingId);
    }

    /**
     * An activity's favorite is keyed by its target's id, not by its mapping id.
     */
    private UserSyncAction findFavorite(Activity2 a) {
        return findEntry(UserActionType.FAVORITE, a.getTarget().getId());
    }

    private UserSyncAction findFavoriteById(String mappingId) {
        return findEntry(UserActionType.FAVORITE, mappingId);
    }

    private UserSyncAction findFollowing(Activity2 a) {
        return findEntry(UserActionType.FOLLOWING, a.getTarget().getId());
    }

    private UserSyncAction findFollowingById(String userId) {
        return findEntry(UserActionType.FOLLOWING, userId);
    }

    // Cache key: action type ordinal and mapping id
    private String buildKey(UserActionType type, String mappingId) {
        // Example: a type with ordinal 2 and mapping id "abc" gives "2_abc". Locale.US keeps the
        // ordinal in ASCII digits.
        return String.format(Locale.US, "%d_%s", new Object[]{Integer.valueOf(type.ordinal()), mappingId});
    }
}
