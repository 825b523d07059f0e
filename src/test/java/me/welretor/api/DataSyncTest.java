package me.welretor.api;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.StandInServerRule;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.services.DataDumpUpdater;
import me.welretor.api.model.v2.services.SyncService;
import me.welretor.db.provider.ItemsTable;
import me.welretor.db.provider.UserSyncTable;
import me.welretor.model.UserActionType;
import me.welretor.ui.CacheRetainFragment;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /** The app's singletons outlive the test's Application: drop the session and databases. */

    @Test
    public void syncsTheEventDataAndTheUserDumpIntoTheDatabase() {
        // Sets the database key and the event session, which the sync below needs to write.
        EventSignIn.signInToEvent("alice@example.com", "alice-pass");

        // OnboardingDataLoader.fetchDataDump: the event data, then the user's own dump
        AtomicReference<String> done = new AtomicReference<>();
        // Each step's update starts the next: the event dump, then the user sync, then "ok". Any
        // error sets "error …", which ends the chain and the wait.
        DataDumpUpdater.refreshDataDump(new Step(done, () -> SyncService.sync(new Step(done, () -> done.set("ok")))));
        StandInServerRule.await("the data dump and the user sync", () -> done.get() != null);
        // Comparing with "ok" puts the error bundle in the failure message.
        assertEquals("ok", done.get());

        // List 101's sessions, sorted by start_date.
        assertEquals(List.of("Pre-Event Webinar", "Open Hack Lab", "Opening Keynote", "Building Offline-First Apps", "Networking Lunch"),
                column(ItemsTable.itemUri.buildUpon().appendPath("list").appendPath("101").build().toString(), "name", "start_date"));
        // the user dump: alice follows bob, carol and dan follow her
        int follower = UserActionType.FOLLOWER.ordinal();
        int following = UserActionType.FOLLOWING.ordinal();
        assertEquals(List.of(follower + " 1003", follower + " 1004", following + " 1002"),
                column(UserSyncTable.contentUri.toString(), "type || ' ' || mapping_id", "type, mapping_id"));
    }

    private static List<String> column(String uri, String column, String sort) {
        List<String> values = new ArrayList<>();
        try (Cursor c = WelreTorApplication.getInstance().getContentResolver()
                .query(android.net.Uri.parse(uri), new String[] {column}, null, null, sort)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    /** A ResultCallback that runs the next step on update and records an error. */
    private static class Step implements CacheRetainFragment.ResultCallback {
        private final AtomicReference<String> done;
        private final Runnable next;

        Step(AtomicReference<String> done, Runnable next) {
            this.done = done;
            this.next = next;
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onUpdate(Bundle data) {
            // on a device the receiver's handler brings this to the main thread (Robolectric's
            // ResultReceiver calls back on the sending thread)
            new Handler(Looper.getMainLooper()).post(next);
        }

        @Override
        public void onError(Bundle data) {
            // A non-null value also ends the wait in await.
            done.set("error " + data);
        }
    }
}
