package me.welretor.ui.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.google.gson.JsonObject;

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
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity list = app.openTab(main, "Channels");
        AppDriver.waitFor("the room General", () -> shown(list, list.getWindow().getDecorView()).contains("General"));
        AppStartTest.screenshot(list);
        AbsListView rooms = list.findViewById(R.id.base_list_list);
        rooms.performItemClick(rooms.getChildAt(0), 0, 0);
        Activity room = open(list);
        AppDriver.waitFor("the room's messages", () -> shown(room, room.getWindow().getDecorView())
                .contains("Welcome to the General channel!"));

        AppDriver.type(room, R.id.input_msg_text, "See you at the keynote");
        AppDriver.click(room, R.id.message_post_button);
        AppDriver.waitFor("the message on the server", () -> server.server().rows("Messages").stream()
                .anyMatch(m -> "See you at the keynote".equals(body(m)) && "1001".equals(m.get("UserId").getAsString())));

        // dan posts in the room from his own app: the websocket brings it without a reload
        server.server().postChatMessage("301", "1004", "Keynote starts in five minutes");
        AppDriver.waitFor("dan's message", () -> shown(room, room.getWindow().getDecorView())
                .contains("Keynote starts in five minutes"));
        assertTrue(shown(room, room.getWindow().getDecorView()).contains("See you at the keynote"));
        AppStartTest.screenshot(room);
    }

    private static String body(JsonObject message) {
        return message.getAsJsonObject("Data").get("body").getAsString();
    }

    private static java.util.List<String> shown(Activity screen, View view) {
        AppDriver.layout(screen);
        return AppDriver.texts(view);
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
