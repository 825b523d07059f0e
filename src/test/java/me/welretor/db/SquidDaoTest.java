/*
 * Exercises the data access objects against data the server returns. The first test signs in,
 * loads entries, topics, meetings and a scan through ApiFacade, then reads each back through its
 * DAO and stores a note. The second checks that clearLocalDatabases empties scans but keeps notes.
 * The third writes an old, unencrypted notes table and checks that opening it with a key gives its
 * notes to the signed-in user. fetch adapts the ResultReceiver-based loads: a CacheRetainFragment
 * records the cache task's results, and the helper waits for the first one and expects "stored".
 */
package me.welretor.db;

import me.welretor.api.EventSignIn;
import static me.welretor.StandInServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.ResultReceiver;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.AppPreferences;
import me.welretor.StandInServerRule;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.services.UpdateScheduler;
import me.welretor.db.dao.AttendeeScanDao;
import me.welretor.db.dao.CollateralDao;
import me.welretor.db.dao.MeetingDao;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.dao.SessionNoteDao;
import me.welretor.db.dao.TargetedOfferDao;
import me.welretor.db.tables.AttendeeScanTable;
import me.welretor.db.tables.NotesTable;
import me.welretor.model.ScanRecord;
import me.welretor.model.UserProfile;
import me.welretor.ui.CacheRetainFragment;
import me.welretor.util.CryptKeyStore;

@RunWith(RobolectricTestRunner.class)
public class SquidDaoTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();


    @Test
    public void exhibitorDataAndNotesAreStoredAndReadBack() {
        Context context = ApplicationProvider.getApplicationContext();
        EventSignIn.signInToEvent("alice@example.com", "alice-pass");
        // Read after sign-in, so the note written at the end belongs to the signed-in user.
        String userId = AppPreferences.getUserId(context);

        fetch(receiver -> ApiFacade.loadEntries("2201", receiver));
        fetch(receiver -> ApiFacade.loadEntriesByName("2201", receiver));
        fetch(ApiFacade::loadTopics);
        assertEquals("Acme product sheet", new CollateralDao("2201").getCollaterals().get(0).getName());
        assertEquals("Acme Beacon Kit", new ProductDao("2201").getProducts().get(0).getName());
        assertEquals("20% off the Beacon Kit", new TargetedOfferDao().queryOffers().get(1).getName());

        ApiFacade.loadMeetings();
        // loadMeetings takes no callback, so the wait ends when UpdateScheduler no longer reports
        // the exhibitor data dump as due, which follows the meetings being written.
        await("the meetings stored", () -> !UpdateScheduler.isUpdateDue(UpdateScheduler.UpdateType.EXHIBITOR_DATA_DUMP));
        assertEquals("Meeting at Acme Devices", new MeetingDao().getAllMeetings().get(0).getTitle());

        List<ScanRecord> scans = new ArrayList<>();
        // The created scan comes back through the listener. loadContacts then brings it into the
        // local table, where it is counted for session 2001 under application 701.
        ApiFacade.createRecord("2001", "A-1002", "A-1002", System.currentTimeMillis(), new ApiResponseListener<ScanRecord>() {
            @Override
            protected void onSuccess(ApiResponse<ScanRecord> response) {
                scans.add(response.getValue());
            }
        });
        await("the scan sent", () -> !scans.isEmpty());
        ApiFacade.loadContacts("2001");
        await("the scan stored", () -> new AttendeeScanDao().getScans("2001", "701").size() == 1);

        NotesTable note = new NotesTable().setSessionId("2001").setUserId(userId).setApplicationId("701")
                .setTitle("Opening Keynote").setContent("Ask about sync").setUpdatedAt("1");
        // updateNote reports success as true; the read-back below then finds the note by its user
        // id.
        assertTrue(new SessionNoteDao().updateNote(context, note));
        assertEquals("Ask about sync", new SessionNoteDao().getAllNotesByUser(context, userId).get(0).getContent());
    }

    @Test
    public void clearingTheLocalDatabasesKeepsTheNotes() {
        Context context = ApplicationProvider.getApplicationContext();
        // No sign-in happens here, so the key is set directly; the DAOs below open the encrypted
        // database with it.
        CryptKeyStore.setKey("test-key".toCharArray());
        new AttendeeScanDao().updateScan(context, new AttendeeScanTable().setScanId("s1").setSessionId("2001").setEventId("701"));
        new SessionNoteDao().updateNote(context, new NotesTable().setSessionId("2001").setUserId("1001").setContent("kept"));

        WelreTorApplication.getInstance().clearLocalDatabases();

        assertTrue(new AttendeeScanDao().getScans("2001", "701").isEmpty());
        assertEquals("kept", new SessionNoteDao().getAllNotesByUser(context, "1001").get(0).getContent());
    }

    @Test
    public void notesOfTheOldSchemaGetTheSignedInUserOnUpgrade() {
        Context context = ApplicationProvider.getApplicationContext();
        UserProfile user = new UserProfile();
        user.setId("1001");
        // A saved session for user 1001 has to exist before the upgrade runs, so the upgrade has a
        // user to give the old notes to.
        AppPreferences.saveSession(context, user, "token");
        // Uses the plain Android SQLiteDatabase, not SQLCipher, to leave an unencrypted file with
        // the old notes schema (no user column) at version 80210. The keyed open below then
        // upgrades it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("DDSquidDatabase.db"), null);
        old.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, sessionID TEXT NOT NULL, title TEXT, content TEXT, updatedAt TEXT, applicationId TEXT)");
        old.execSQL("INSERT INTO notes (sessionID, content) VALUES ('2001', 'from 8.2')");
        old.setVersion(80210);
        old.close();

        CryptKeyStore.setKey("test-key".toCharArray());
        // The note inserted with no user comes back under 1001, the user from the saved session.
        assertEquals("from 8.2", new SessionNoteDao().getAllNotesByUser(context, "1001").get(0).getContent());
    }

    private static void fetch(Consumer<ResultReceiver> call) {
        List<String> results = new ArrayList<>();
        CacheRetainFragment cache = new CacheRetainFragment();
        cache.setCallback(EventSignIn.recordingInto(results));
        // getCache supplies the ResultReceiver that the load reports to; its results reach the
        // list through the callback set above.
        call.accept(cache.getCache());
        await("the cache task", () -> !results.isEmpty());
        assertEquals("stored", results.get(0));
    }
}
