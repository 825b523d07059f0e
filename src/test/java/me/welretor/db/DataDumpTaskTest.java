package me.welretor.db;

import me.welretor.api.EventSignIn;
import static me.welretor.StandInServerRule.await;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.AppPreferences;
import me.welretor.StandInServerRule;
import me.welretor.api.model.v2.services.DataDumpUpdater;
import me.welretor.db.provider.ItemsTable;
import me.welretor.db.provider.PollTable;
import me.welretor.db.provider.SurveysTable;
import me.welretor.db.provider.UserExhibitorMappingTable;
import me.welretor.ui.itemlists.ListQueries;

@RunWith(RobolectricTestRunner.class)
public class DataDumpTaskTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * The callback from recordingInto fills this list. The tests read only its first entry, and
     * only after await has seen the list become non-empty.
     */
    private final List<String> results = new ArrayList<>();


    @Test
    public void theEventDumpIsReadBackThroughTheProvider() {
        Context context = ApplicationProvider.getApplicationContext();
        EventSignIn.signInToEvent("alice@example.com", "alice-pass");

        // The refresh reports its outcome through the callback instead of a return value, which is
        // why await polls results right after it.
        DataDumpUpdater.refreshDataDump(EventSignIn.recordingInto(results));
        await("the data dump", () -> !results.isEmpty());
        assertEquals("stored", results.get(0));

        ContentResolver resolver = context.getContentResolver();
        // The query passes no sort order, so the expected list is in the order the provider
        // returns the items for list "101".
        assertEquals(Arrays.asList("Pre-Event Webinar", "Open Hack Lab", "Opening Keynote", "Building Offline-First Apps", "Networking Lunch"),
                column(resolver.query(ItemsTable.getAgendaUri("101", null, null), new String[]{"items.name"}, null, null, null)));
        // Sorting by name, and filtering with a bound argument for list "103", keep the expected
        // order independent of the order of storage.
        assertEquals(Arrays.asList("Acme Devices", "Globex Software"),
                column(resolver.query(ItemsTable.exhibitorUri, new String[]{"name"}, "list_id = ?", new String[]{"103"}, "name")));
        assertEquals(Arrays.asList("1003"),
                column(resolver.query(UserExhibitorMappingTable.itemUserIdsUri("2201"), new String[]{"user_id"}, null, null, null)));
        // The projection is the shared survey column set, so the column is picked by its name
        // "name" rather than by its position.
        assertEquals(Arrays.asList("Event feedback"),
                column(resolver.query(SurveysTable.globalContentUri, ListQueries.SurveyColumns.surveyColumns, null, null, "surveys.name"), "name"));
        assertEquals(Arrays.asList("Which track do you like most?"),
                column(resolver.query(PollTable.globalUri, new String[]{"poll_name"}, null, null, null)));
    }

    /** A record that can't be stored (a poll with no end date) fails the dump: nothing is kept, not even its sync date. */
    @Test
    public void aDumpThatFailsPartwayKeepsNothing() {
        Context context = ApplicationProvider.getApplicationContext();
        EventSignIn.signInToEvent("alice@example.com", "alice-pass");
        // The poll row has a StartDate but no EndDate. It goes into the server's Polls before the
        // dump is requested, so the dump includes it.
        server.server().put("Polls", "{\"Name\": \"Open-ended poll\", \"StartDate\": \"2026-01-01T00:00:00Z\", \"Options\": []}");

        DataDumpUpdater.refreshDataDump(EventSignIn.recordingInto(results));
        await("the data dump", () -> !results.isEmpty());
        assertEquals("failed", results.get(0));
        // The agenda for list "101", which holds five items after a successful dump, is empty
        // here: the items the dump did fetch were not kept either.
        assertEquals(Arrays.asList(), column(context.getContentResolver().query(ItemsTable.getAgendaUri("101", null, null),
                new String[]{"items.name"}, null, null, null)));
        // A saved time of -1 for "admin/datasync" means that no sync time was recorded for the
        // failed dump.
        assertEquals(-1, AppPreferences.getSavedTime(context, "admin/datasync"));
    }

    /**
     * Reads whichever column comes first in the projection; it is meant for queries that ask for a
     * single column.
     */
    private static List<String> column(Cursor cursor) {
        return column(cursor, cursor.getColumnName(0));
    }

    /**
     * Walks every row from the cursor's starting position and collects the named column as a
     * string, so an empty cursor gives an empty list. getColumnIndexOrThrow fails the test when
     * the column is missing. The cursor is closed here, so callers must not use it afterwards.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }
}
