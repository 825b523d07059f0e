package me.welretor.ui.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void sendsAMessageInAChannelAndHearsAnotherUsersAtOnce() {
        Activity room = openGeneral(AppDriver.EMAIL, "alice-pass");
        AppDriver.waitFor("the room's messages", () -> shown(room).contains("Welcome to the General channel!"));

        AppDriver.type(room, R.id.input_msg_text, "See you at the keynote");
        AppDriver.click(room, R.id.message_post_button);
        AppDriver.waitFor("the message on the server", () -> server.server().rows("Messages").stream()
                .anyMatch(m -> "See you at the keynote".equals(body(m)) && "1001".equals(m.get("UserId").getAsString())));

        // dan posts in the room from his own app: the websocket brings it without a reload
        server.server().postChatMessage("301", "1004", "Keynote starts in five minutes");
        AppDriver.waitFor("dan's message", () -> shown(room).contains("Keynote starts in five minutes"));
        assertTrue(shown(room).contains("See you at the keynote"));
        AppStartTest.screenshot(room);
    }

    @Test
    public void sendsNoEmptyMessageAndNoneWhileOffline() {
        Activity room = openGeneral(AppDriver.EMAIL, "alice-pass");
        View send = room.findViewById(R.id.message_post_button);
        AppDriver.type(room, R.id.input_msg_text, "   ");
        assertFalse(send.isEnabled());
        AppDriver.type(room, R.id.input_msg_text, "Anyone at booth A12?");
        assertTrue(send.isEnabled());

        Network network = connectivity().getActiveNetwork();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity()).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        AppDriver.waitFor("the send button disabled offline", () -> !send.isEnabled());
    }

    @Test
    public void blocksAndUnblocksAUserFromTheirProfileCard() {
        Activity room = openGeneral(AppDriver.EMAIL, "alice-pass");
        AppDriver.waitFor("dan's message", () -> shown(room).contains("Welcome to the General channel!"));

        View card = profileCard(room);
        assertTrue(AppDriver.texts(card).contains("Dan Delegate"));
        card.findViewById(R.id.block).performClick();
        AppDriver.waitFor("the block on the server", () -> server.server().rows("ChannelBlocks").stream()
                .anyMatch(b -> "1004".equals(b.get("BlockedUserId").getAsString()) && !b.get("IsDisabled").getAsBoolean()));
        AppDriver.waitFor("dan's messages hidden", () -> !shown(room).contains("Welcome to the General channel!"));
        assertTrue(shown(room).contains("Hi all, who is going to the keynote?"));
        AppStartTest.screenshot(room);

        // the card stays open: the same button now lifts the block
        assertTrue(AppDriver.texts(card).contains("Unblock"));
        card.findViewById(R.id.block).performClick();
        AppDriver.waitFor("the block lifted on the server", () -> server.server().rows("ChannelBlocks").stream()
                .allMatch(b -> b.get("IsDisabled").getAsBoolean()));
        AppDriver.waitFor("dan's messages shown again", () -> shown(room).contains("Welcome to the General channel!"));
    }

    /** Signs in, picks the Channels tab and opens the room General from its list. */
    private Activity openGeneral(String email, String password) {
        MainTabActivity main = app.toMainScreen(email, password);
        Activity list = app.openTab(main, "Channels");
        AppDriver.waitFor("the room General", () -> shown(list).contains("General"));
        AppStartTest.screenshot(list);
        AbsListView rooms = list.findViewById(R.id.base_list_list);
        rooms.performItemClick(rooms.getChildAt(0), 0, 0);
        return open(list);
    }

    /** Taps the first message's sender picture; returns the profile card's view. */
    private static View profileCard(Activity room) {
        shown(room);
        room.findViewById(R.id.chat_profile_pic_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment card = (DialogFragment) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("Profile_Card");
        return card.getView();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static String body(JsonObject message) {
        return message.getAsJsonObject("Data").get("body").getAsString();
    }

    private static List<String> shown(Activity screen) {
        AppDriver.layout(screen);
        return AppDriver.texts(screen.getWindow().getDecorView());
    }
    /** The activity the screen started, as the device opens it. */
    private static Activity open(Activity from) {
        AppDriver.waitFor("a screen after " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
