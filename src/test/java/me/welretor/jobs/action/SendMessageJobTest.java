/*
 * Checks that a message sent to a room the signed-in user has not joined ends up marked failed.
 * The message is handed to ChannelCacheManager for room 301. The test reads its row through the
 * content resolver by room and index until the status column holds "1", and the data column still
 * holds the body.
 */
package me.welretor.jobs.action;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.StandInServerRule;
import me.welretor.WelreTorApplication;
import me.welretor.api.EventSignIn;
import me.welretor.api.model.v2.room.Message2;
import me.welretor.api.model.v2.room.MessageData;
import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.db.tables.channel.MessageTable;

@RunWith(RobolectricTestRunner.class)
public class SendMessageJobTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void marksAMessageTheServerRefusesAsFailed() {
        EventSignIn.signInToEvent("bob@example.com", "bob-pass");   // bob has not joined room 301
        WelreTorApplication app = WelreTorApplication.getInstance();
        MessageData data = new MessageData();
        data.setBody("Hello?");
        ChannelCacheManager.getInstance(app).updateRoom(new Message2(7, 301, "1002", "TEXT", data,
                Calendar.getInstance().getTime(), 0));

        // "1" is the status value expected for a message the server refused.
        StandInServerRule.await("the message marked failed", () -> "1".equals(column(app, 7, "status")));
        assertEquals("Hello?", body(app, 7));
    }

    private static String body(WelreTorApplication app, int index) {
        return column(app, index, "data");
    }

    private static String column(WelreTorApplication app, int index, String column) {
        try (Cursor c = app.getContentResolver().query(MessageTable.getMessageIndexUri("301", index),
                new String[] {column}, null, null, null)) {
            // Returns null when there is no cursor or no row, so the wait keeps polling until the
            // row exists.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
