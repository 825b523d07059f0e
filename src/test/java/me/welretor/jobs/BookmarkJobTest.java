/*
 * Checks BookmarkJob through JobManagerSingleton. The same job for session 2002 run twice first
 * creates an active favorite on the server, then disables it, and CacheManager follows each
 * change. A job for an unknown session 9999 is refused; the test counts JobStateEvent posts on the
 * default EventBus and expects two, one showing the bookmark and one undoing it, before the cache
 * drops it. serverFavorite reads the server's own view through a fresh user sync on every call.
 */
package me.welretor.jobs;

import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.StandInServerRule;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.api.EventSignIn;
import me.welretor.cache.CacheManager;
import me.welretor.model.ItemFavorite;
import me.welretor.model.UserDump;

@RunWith(RobolectricTestRunner.class)
public class BookmarkJobTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /** The app's singletons outlive the test's Application: drop the session and databases. */

    @Test
    public void bookmarksASessionOnTheServerAndRemovesItAgain() {
        EventSignIn.signInToEvent("alice@example.com", "alice-pass");
        JobManagerSingleton jobs = JobManagerSingleton.getInstance(WelreTorApplication.getInstance());

        jobs.addJobInBackground(new BookmarkJob("2002"));
        // serverFavorite runs a new sync for each call, so the two calls in this condition may see
        // different states; null means the favorite does not exist yet.
        StandInServerRule.await("the favorite on the server", () -> serverFavorite() != null && !serverFavorite().isDisabled());
        StandInServerRule.await("the bookmark kept", () -> CacheManager.getInstance().isBookmarked("2002"));

        // The second job for the same session toggles the bookmark, so the favorite is disabled
        // rather than created again.
        jobs.addJobInBackground(new BookmarkJob("2002"));
        StandInServerRule.await("the favorite removed on the server", () -> serverFavorite().isDisabled());
        StandInServerRule.await("the bookmark gone", () -> !CacheManager.getInstance().isBookmarked("2002"));
    }

    @Test
    public void undoesTheBookmarkTheServerRefuses() {
        EventSignIn.signInToEvent("alice@example.com", "alice-pass");
        // Subscribes this instance so onJobState counts the job's posts. The finally block
        // unsubscribes even when a wait fails.
        EventBus.getDefault().register(this);
        try {
            JobManagerSingleton.getInstance(WelreTorApplication.getInstance()).addJobInBackground(new BookmarkJob("9999"));
            // one state change shows the bookmark at once, the second undoes it after the refusal
            StandInServerRule.await("two state changes", () -> stateChanges.get() == 2);
            // the cache settles once its own writes are reloaded
            StandInServerRule.await("the bookmark undone", () -> !CacheManager.getInstance().isBookmarked("9999"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Atomic because the subscriber may run on the posting thread while the wait reads the count
     * on the test thread.
     */
    private final AtomicInteger stateChanges = new AtomicInteger();

    @Subscribe
    public void onJobState(JobStateEvent event) {
        stateChanges.incrementAndGet();
    }

    /** Alice's favorite of session 2002 as the server's user sync (admin/usersync) reports it. */
    private static ItemFavorite serverFavorite() {
        // Fetched fresh on each call, so repeated polls see the server's latest favorites.
        UserDump dump = EventSignIn.call("alice's user sync",
                l -> ApiFacade.getService().getAdminService().syncUser("1001", l));
        for (ItemFavorite favorite : dump.getFavorites()) {
            if ("2002".equals(favorite.getItem().getId())) {
                return favorite;
            }
        }
        // No favorite for 2002 yet.
        return null;
    }
}
