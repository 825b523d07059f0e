/*
 * Checks that the user sync fills CacheStore from the server's record of the user's own favorites
 * and follows. Subscriptions and user details are first created through ApiFacade, then
 * SyncService.sync runs, forced past its schedule, and the cache and notification count are
 * polled. Every listener and the sync recorder append to the shared results list, so the waits
 * count its size, and each sync must add exactly one "stored" entry at the index where it started.
 */
package me.welretor.db;

import me.welretor.api.EventSignIn;
import static me.welretor.StandInServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.AppPreferences;
import me.welretor.StandInServerRule;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.services.SyncService;
import me.welretor.cache.CacheManager;
import me.welretor.cache.CacheStore;
import me.welretor.db.provider.NotificationTable;

@RunWith(RobolectricTestRunner.class)
public class UserDumpDaoTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * Shared by every record() listener and by sync's recorder. The sizes 1, 2 and 3 in the waits
     * count all earlier appends.
     */
    private final List<Object> results = new ArrayList<>();


    @Test
    public void theUsersOwnRecordsAreReadBackFromTheCache() {
        Context context = ApplicationProvider.getApplicationContext();
        EventSignIn.signInToEvent("alice@example.com", "alice-pass");
        ApiFacade.loadSubscription(AppPreferences.getUserId(context), "2002", record());
        ApiFacade.loadUserDetails("1002", record());
        await("the favorite and the follow", () -> results.size() == 2);

        sync();

        CacheStore cache = CacheManager.getCacheStore();
        await("the cache loaded", cache::isLoaded);
        assertTrue(cache.isBookmarked("2002"));
        assertFalse(cache.isBookmarked("2001"));
        assertTrue(cache.isFollowing("1002"));
        try (Cursor unread = context.getContentResolver().query(NotificationTable.countUri, new String[]{"unread"}, null, null, null)) {
            assertTrue(unread.moveToFirst());
            // After the sync, the notification count URI reports one unread notification.
            assertEquals(1, unread.getInt(0));
        }
    }

    @Test
    public void aFavoriteRemovedOnTheServerIsDroppedOnTheNextSync() {
        Context context = ApplicationProvider.getApplicationContext();
        EventSignIn.signInToEvent("alice@example.com", "alice-pass");
        String userId = AppPreferences.getUserId(context);
        ApiFacade.loadSubscription(userId, "2002", record());
        await("the favorite", () -> results.size() == 1);
        sync();
        CacheStore cache = CacheManager.getCacheStore();
        await("the favorite cached", () -> cache.isBookmarked("2002"));

        ApiFacade.loadSubscriptionDetails(userId, "2002", record());
        // Size 3 means: the favorite (1), the first sync's "stored" (2), and this
        // subscription-details reply (3).
        await("the favorite removed", () -> results.size() == 3);
        sync();
        await("the favorite dropped", () -> !cache.isBookmarked("2002"));
    }

    /** Runs the user sync the way the onboarding does, forced past its schedule. */
    private void sync() {
        // The sync's result lands at this index. For example, with two results already recorded it
        // is results.get(2).
        int before = results.size();
        SyncService.sync(EventSignIn.recordingInto(results), true);
        await("the user dump", () -> results.size() > before);
        assertEquals("stored", results.get(before));
    }

    private <T> ApiResponseListener<T> record() {
        return new ApiResponseListener<T>() {
            @Override
            protected void onSuccess(ApiResponse<T> response) {
                results.add(response.getValue());
            }
        };
    }
}
