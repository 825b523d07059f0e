package me.welretor.jobs.action;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.io.InputStream;
import java.net.URI;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.ChannelPreferences;
import me.welretor.StandInServerRule;
import me.welretor.WelreTorApplication;
import me.welretor.api.EventSignIn;
import me.welretor.api.model.v2.room.Message2;
import me.welretor.api.model.v2.room.MessageData;
import me.welretor.api.realtime.SubscribeElement;
import me.welretor.api.realtime.WebSocketManager;
import me.welretor.api.realtime.WebSocketManager.SocketEvent;
import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.db.tables.channel.MessageTable;
import me.welretor.events.ModelHolder;

@RunWith(RobolectricTestRunner.class)
public class SendMessageJobTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /** The app's singletons outlive the test's Application: drop the session and databases. */

    private final List<SocketEvent> socketEvents = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onSocketEvent(ModelHolder event) {
        socketEvents.add(event.getModel());
    }

    @Test
    public void postsAChatMessageAndHearsOfItOnTheWebsocket() throws Exception {
        EventSignIn.signInToEvent("alice@example.com", "alice-pass");
        WelreTorApplication app = WelreTorApplication.getInstance();
        EventBus.getDefault().register(this);
        try {
            // ChannelFragment.bindRoom: listen to the room on the websocket (api.chat_wss_url)
            Properties properties = new Properties();
            try (InputStream in = app.getAssets().open("app.properties")) {
                properties.load(in);
            }
            SubscribeElement listen = new SubscribeElement();
            listen.type = WebSocketManager.SubscriptionType.CHAT;
            listen.data = 301;
            WebSocketManager.getInstance(URI.create(properties.getProperty("api.chat_wss_url")), app).subscribe(listen);
            StandInServerRule.await("the websocket open", () -> socketEvents.contains(SocketEvent.WEB_SOCKET_OPENED));
            Thread.sleep(200);    // the subscriptions go out right after the open event

            // MessageComposeLayout's send button
            MessageData data = new MessageData();
            data.setBody("See you at the keynote");
            Message2 message = new Message2(ChannelPreferences.getMaxIndex(app, "301"), 301, "1001", "TEXT", data,
                    Calendar.getInstance().getTime(), 0);
            ChannelPreferences.incrementMaxIndex(app, "301");
            ChannelCacheManager.getInstance(app).updateRoom(message);

            StandInServerRule.await("the push of the new message", () -> socketEvents.contains(SocketEvent.WEB_SOCKET_NEW_EVENT));
            // the local row takes the server's index (two seeded messages before it)
            StandInServerRule.await("the message stored under index 3", () -> "See you at the keynote".equals(body(app, 3)));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void marksAMessageTheServerRefusesAsFailed() {
        EventSignIn.signInToEvent("bob@example.com", "bob-pass");   // bob has not joined room 301
        WelreTorApplication app = WelreTorApplication.getInstance();
        MessageData data = new MessageData();
        data.setBody("Hello?");
        ChannelCacheManager.getInstance(app).updateRoom(new Message2(7, 301, "1002", "TEXT", data,
                Calendar.getInstance().getTime(), 0));

        StandInServerRule.await("the message marked failed", () -> "1".equals(column(app, 7, "status")));
        assertEquals("Hello?", body(app, 7));
    }

    private static String body(WelreTorApplication app, int index) {
        return column(app, index, "data");
    }

    private static String column(WelreTorApplication app, int index, String column) {
        try (Cursor c = app.getContentResolver().query(MessageTable.getMessageIndexUri("301", index),
                new String[] {column}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
