/*
 * Covers chat from the main screen: sending and receiving in a room, the send button's offline
 * rules, blocking a user, joining and leaving a channel, finding a person to start a room with,
 * and a session's own chat tab. Tests change the server through StandInServerRule and poll the
 * screens with shown, which lays a screen out and collects its texts. main holds the main screen
 * for tests that open further tabs after the first one. Room 301 is General, and users 1001, 1002,
 * 1003 and 1004 are alice, bob, carol and dan.
 */
package me.welretor.ui.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import me.welretor.AppDriver;
import me.welretor.AppStartTest;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;

/**
 * The chat channels from the main screen: the Channels tab's rooms, a room's messages, sending and
 * hearing messages over the websocket.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class ChannelsTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    // Set by openGeneral and talksInASessionsChannelFromItsDetails; later openTab calls need it,
    // so it must be set before any of them.
    private MainTabActivity main;
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void sendsAMessageInAChannelAndHearsAnotherUsersAtOnce() {
        Activity room = openGeneral(AppDriver.EMAIL, "alice-pass");
        AppDriver.waitFor("the room's messages", () -> shown(room).contains("Welcome to the General channel!"));

        // dan posts in the room from his own app: the websocket brings it without a reload (the
        // room fetches what follows its newest row, and a message of alice's still on its way
        // holds a local index above the server's, so dan posts before she does)
        AppDriver.waitFor("the app listening to the room", () -> server.server().listening("301", "1001"));
        server.server().postChatMessage("301", "1004", "Keynote starts in five minutes");
        AppDriver.waitFor("dan's message", () -> shown(room).contains("Keynote starts in five minutes"));

        AppDriver.type(room, R.id.input_msg_text, "See you at the keynote");
        AppDriver.click(room, R.id.message_post_button);
        // The match needs both the body and alice's user id, so a message with the same text from
        // anyone else is not counted.
        AppDriver.waitFor("the message on the server", () -> server.server().rows("Messages").stream()
                .anyMatch(m -> "See you at the keynote".equals(body(m)) && "1001".equals(m.get("UserId").getAsString())));
        assertTrue(shown(room).contains("See you at the keynote"));
        AppStartTest.screenshot(room);

        // carol writes in alice's room with her: its row on the Messages tab turns unread
        Activity messages = app.openTab(main, "Messages");
        AppDriver.waitFor("the room with carol", () -> shown(messages).contains("Hi Alice, see you at booth A12."));
        // findViewById returns the first view with this id, which is the marker on the row checked
        // before and after carol writes.
        assertEquals(View.INVISIBLE, messages.findViewById(R.id.message_unread).getVisibility());
        server.server().postChatMessage("302", "1003", "Are you coming by?");
        AppDriver.waitFor("carol's message, unread", () -> shown(messages).contains("Are you coming by?")
                && messages.findViewById(R.id.message_unread).getVisibility() == View.VISIBLE);
        AppStartTest.screenshot(messages);
    }

    @Test
    public void sendsNoEmptyMessageAndTheOneTypedOfflineOnceBackOnline() {
        Activity room = openGeneral(AppDriver.EMAIL, "alice-pass");
        View send = room.findViewById(R.id.message_post_button);
        // Text that is only spaces leaves the send button disabled.
        AppDriver.type(room, R.id.input_msg_text, "   ");
        assertFalse(send.isEnabled());
        AppDriver.type(room, R.id.input_msg_text, "Anyone at booth A12?");
        assertTrue(send.isEnabled());

        // The network and its info are kept so they can be restored after the simulated loss.
        Network network = connectivity().getActiveNetwork();
        NetworkInfo wifi = connectivity().getActiveNetworkInfo();
        // Clearing the active network info and calling onLost on every registered callback is what
        // the app would see on a real disconnect.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity()).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        AppDriver.waitFor("the send button disabled offline", () -> !send.isEnabled());

        // back online, the typed message can go
        shadowOf(connectivity()).setActiveNetworkInfo(wifi);
        AppDriver.online();
        AppDriver.waitFor("the send button enabled online", send::isEnabled);
        // The text typed earlier is still in the box, so this click sends the message typed while
        // offline.
        send.performClick();
        AppDriver.waitFor("the message on the server", () -> server.server().rows("Messages").stream()
                .anyMatch(m -> "Anyone at booth A12?".equals(body(m))));
    }

    @Test
    public void blocksAndUnblocksAUserFromTheirProfileCard() {
        Activity room = openGeneral(AppDriver.EMAIL, "alice-pass");
        AppDriver.waitFor("dan's message", () -> shown(room).contains("Welcome to the General channel!"));

        // The first sender picture in General belongs to dan, so the card opened is his.
        View card = profileCard(room);
        assertTrue(AppDriver.texts(card).contains("Dan Delegate"));
        card.findViewById(R.id.block).performClick();
        // The block must name dan (1004) and be active, with IsDisabled false.
        AppDriver.waitFor("the block on the server", () -> server.server().rows("ChannelBlocks").stream()
                .anyMatch(b -> "1004".equals(b.get("BlockedUserId").getAsString()) && !b.get("IsDisabled").getAsBoolean()));
        AppDriver.waitFor("dan's messages hidden", () -> !shown(room).contains("Welcome to the General channel!"));
        // Other senders' messages stay visible; only dan's are hidden.
        assertTrue(shown(room).contains("Hi all, who is going to the keynote?"));
        AppStartTest.screenshot(room);

        // the card stays open: the same button now lifts the block
        assertTrue(AppDriver.texts(card).contains("Unblock"));
        card.findViewById(R.id.block).performClick();
        // allMatch is also true when no rows remain, so this wait ends whether the block is
        // disabled or removed.
        AppDriver.waitFor("the block lifted on the server", () -> server.server().rows("ChannelBlocks").stream()
                .allMatch(b -> b.get("IsDisabled").getAsBoolean()));
        AppDriver.waitFor("dan's messages shown again", () -> shown(room).contains("Welcome to the General channel!"));
    }

    @Test
    public void joinsAndLeavesAChannelAndStartsARoomWithSomeoneFound() {
        // carol is not in General: the compose bar offers to join it
        Activity room = openGeneral("carol@example.com", "carol-pass");
        // Before joining, the compose bar shows the join button in place of the send button.
        assertFalse(room.findViewById(R.id.message_post_button).isShown());
        AppDriver.click(room, R.id.topic_join_button);
        AppDriver.waitFor("carol in General on the server", () -> members("301").contains("1003"));
        AppDriver.waitFor("the send button once joined", () -> room.findViewById(R.id.message_post_button).isShown());

        shadowOf(room).clickMenuItem(R.id.menu_channel_info);
        Activity info = app.opens(room);
        // its description and members: alice, dan and now carol
        AppDriver.waitFor("the room's info", () -> shown(info).containsAll(List.of("Talk about anything.", "3 Joined")));
        AppDriver.click(info, R.id.channel_info_leave);
        AppDriver.waitFor("carol out of General on the server", () -> !members("301").contains("1003"));

        // the Messages tab's button: someone from the attendee list, and a room with them
        Activity messages = app.openTab(main, "Messages");
        AppDriver.click(messages, R.id.button_floating_action);
        Activity people = app.opens(messages);
        AppDriver.online();
        AbsListView list = people.findViewById(R.id.base_list_list);
        AppDriver.waitFor("the attendees", () -> shown(people).contains("Dan Delegate"));
        // the search finds him by his name
        AppDriver.click(people, R.id.search_icon);
        AppDriver.type(people, R.id.search_textInput, "bob");
        AppDriver.waitFor("bob found", () -> shown(people).contains("Bob Speaker") && !shown(people).contains("Dan Delegate"));
        AppStartTest.screenshot(people);
        // Clicks every row whose texts include Bob Speaker, passing item id 0.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains("Bob Speaker")) {
                list.performItemClick(list.getChildAt(i), i, 0);
            }
        }
        Activity chat = app.opens(people);
        AppDriver.waitFor("the room with bob on the server", () -> server.server().rows("Rooms").stream()
                .anyMatch(r -> "GROUP".equals(r.get("Type").getAsString()) && members(r).equals(List.of("1002", "1003"))));
        AppDriver.waitFor("the room open", () -> chat.findViewById(R.id.input_msg_text).isEnabled());
        assertTrue(shown(chat).contains("Bob Speaker"));
    }

    @Test
    public void talksInASessionsChannelFromItsDetails() {
        main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity details = app.openSession(main, "Opening Keynote");
        AppDriver.waitFor("the session's tabs", () -> shown(details).contains("Chat"));
        ((TabLayout) details.findViewById(R.id.agenda_details_tabs)).getTabAt(1).select();
        // sessionRoom returns null until the server creates the room, so it is checked before
        // members is called on it.
        AppDriver.waitFor("the session's room joined on the server", () -> sessionRoom() != null
                && members(sessionRoom()).contains("1001"));
        AppDriver.waitFor("the send bar", () -> details.findViewById(R.id.message_post_button).isShown());

        AppDriver.type(details, R.id.input_msg_text, "Great demos!");
        AppDriver.click(details, R.id.message_post_button);
        AppDriver.waitFor("the message in the session's room", () -> server.server().rows("Messages").stream()
                .anyMatch(m -> "Great demos!".equals(body(m)) && sessionRoom().get("Id").getAsString().equals(m.get("Room_id").getAsString())));
        AppDriver.waitFor("the message shown", () -> shown(details).contains("Great demos!"));
        AppStartTest.screenshot(details);
    }

    /** Signs in, picks the Channels tab and opens the room General from its list. */
    private Activity openGeneral(String email, String password) {
        main = app.toMainScreen(email, password);
        Activity list = app.openTab(main, "Channels");
        AppDriver.waitFor("the room General", () -> shown(list).contains("General"));
        AppStartTest.screenshot(list);
        AbsListView rooms = list.findViewById(R.id.base_list_list);
        // Clicks position 0, so General must be the first row of the list.
        rooms.performItemClick(rooms.getChildAt(0), 0, 0);
        return app.opens(list);
    }

    /** Taps the first message's sender picture; returns the profile card's view. */
    private static View profileCard(Activity room) {
        // Called for its layout pass, so the picture view exists with a size before it is clicked.
        shown(room);
        room.findViewById(R.id.chat_profile_pic_view).performClick();
        // Idling the main looper lets the fragment transaction commit, so findFragmentByTag can
        // find the card.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment card = (DialogFragment) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("Profile_Card");
        return card.getView();
    }

    private JsonObject sessionRoom() {
        // 2001 is the item id of the Opening Keynote; only rooms that carry a SessionId are
        // considered.
        return server.server().rows("Rooms").stream().filter(r -> r.has("SessionId") && "2001".equals(r.get("SessionId").getAsString()))
                .findFirst().orElse(null);
    }

    private List<String> members(String roomId) {
        // orElseThrow fails with NoSuchElementException when no room has the id.
        return server.server().rows("Rooms").stream().filter(r -> roomId.equals(r.get("Id").getAsString()))
                .findFirst().map(ChannelsTest::members).orElseThrow();
    }

    private static List<String> members(JsonObject room) {
        List<String> ids = new ArrayList<>();
        room.getAsJsonArray("Members").forEach(id -> ids.add(id.getAsString()));
        // Sorting makes the list compare equal whatever order the server keeps the members in.
        Collections.sort(ids);
        return ids;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static String body(JsonObject message) {
        // A message's text sits under Data.body, not at the top level of the row.
        return message.getAsJsonObject("Data").get("body").getAsString();
    }

    private static List<String> shown(Activity screen) {
        // Lays the screen out first, so views added since the last pass are included in the texts.
        AppDriver.layout(screen);
        return AppDriver.texts(screen.getWindow().getDecorView());
    }
}
