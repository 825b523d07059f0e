package me.welretor.ui.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.welretor.AppDriver;
import me.welretor.AppStartTest;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.api.ApiFacade;
import me.welretor.api.EventSignIn;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.model.PollResponse;
import me.welretor.model.UserDump;
import me.welretor.model.UserScore;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Polls tab's list, a poll, its answer and its results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class PollTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(AppStartTest::screenshot);
    // The server is the outer rule, so it is up before the app driver starts and is torn down only
    // after it.
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void answersThePollFromThePollsTab() {
        Activity poll = openPoll("alice@example.com", "alice-pass", "Take this poll");
        // nothing chosen yet: there is no answer to send
        assertFalse(poll.findViewById(R.id.poll_bottom_button).isEnabled());
        poll.findViewById(R.id.poll_answer_2).performClick();
        AppDriver.click(poll, R.id.poll_bottom_button);
        // Sending is asynchronous, so this polls a fresh server sync until user 1001's response on
        // poll 7001 carries option 7102.
        AppDriver.waitFor("alice's answer on the server", () -> "7102".equals(answerOnServer("1001")));
        // the results, fetched again with her vote beside dan's
        AppDriver.waitFor("the results", () -> AppDriver.texts(poll.findViewById(R.id.poll_answers_container))
                .equals(List.of("Mobile", "50%", "Cloud", "50%", "AI", "0%")));
        // Two responses: alice's new one plus dan's seeded one.
        assertEquals(List.of("2 responses"), AppDriver.texts(poll.findViewById(R.id.poll_number_of_responses)));
        // Once answered, the bottom button is hidden, as on a poll opened already answered.
        assertEquals(View.GONE, poll.findViewById(R.id.poll_bottom_button).getVisibility());
        AppStartTest.screenshot(poll);
    }

    @Test
    public void aPollAlreadyAnsweredOpensOnItsResults() {
        // dan answered Mobile before (seed)
        Activity poll = openPoll("dan@example.com", "dan-pass", "View results");
        // Dan is the only voter, so Mobile is 1 of 1 (100%) and the others are 0%.
        assertEquals(List.of("Mobile", "100%", "Cloud", "0%", "AI", "0%"), AppDriver.texts(poll.findViewById(R.id.poll_answers_container)));
        assertEquals(View.GONE, poll.findViewById(R.id.poll_bottom_button).getVisibility());
    }

    @Test
    public void answersThePollOnItsCardInTheActivityFeed() {
        Activity feed = app.openTab(app.toMainScreen("alice@example.com", "alice-pass"), "Activity");
        RecyclerView list = feed.findViewById(R.id.recycler_view);
        // The texts are copied into a mutable list for remove. Removing "DD" does nothing when the
        // initials are absent, so the check holds whether or not the photo has loaded.
        List<String> shown = new ArrayList<>(AppDriver.texts(card(list)));
        // dan, the last voter, shows as his initials until his photo has loaded
        shown.remove("DD");
        // Before alice votes, only one vote shows.
        assertEquals(List.of("Which track do you like most?", "Mobile", "Cloud", "AI", "1 vote", "Closes on 6/12/30"), shown);
        assertEquals(View.VISIBLE, card(list).findViewById(R.id.recentUsers).getVisibility());
        // a second tap on the chosen answer takes it back: nothing to vote for
        AppDriver.clickText(card(list), "Cloud");
        assertEquals(View.VISIBLE, card(list).findViewById(R.id.voteButton).getVisibility());
        AppDriver.clickText(card(list), "Cloud");
        assertEquals(View.GONE, card(list).findViewById(R.id.voteButton).getVisibility());
        // The third tap chooses Cloud again, so the vote button has an answer to send.
        AppDriver.clickText(card(list), "Cloud");
        // The card is looked up again for each step because the RecyclerView may rebind or replace
        // its child views after a click.
        card(list).findViewById(R.id.voteButton).performClick();
        AppDriver.waitFor("alice's answer on the server", () -> "7102".equals(answerOnServer("1001")));
        AppDriver.waitFor("the results on the card", () -> AppDriver.texts(card(list)).equals(
                List.of("Which track do you like most?", "Mobile", "50%", "Cloud", "50%", "AI", "0%", "2 votes", "Closes on 6/12/30")));
        AppStartTest.screenshot(feed);
    }

    /** A turn of the device on the card of a badge just won keeps the card and its button. */
    @Test
    public void aBadgeCardKeepsItsButtonWhenTheDeviceTurns() {
        MainTabActivity main = app.toMainScreen("alice@example.com", "alice-pass");
        // The JSON keys follow the model's serialized names and give a score holding one badge.
        UserScore won = new Gson().fromJson("{\"Badges\": [{\"Name\": \"Early Bird\"}]}", UserScore.class);
        ActivityController<ConfirmationCardFragmentActivity> cards = Robolectric.buildActivity(ConfirmationCardFragmentActivity.class,
                ConfirmationCardFragmentActivity.createIntent(main, won)).setup();
        // recreate destroys and rebuilds the activity, so the check below calls cards.get() each
        // time to reach the new instance.
        cards.recreate();
        AppDriver.waitFor("the badge's card", () -> {
            AppDriver.layout(cards.get());
            return AppDriver.texts(cards.get().getWindow().getDecorView()).containsAll(List.of("Early Bird", "Dismiss"));
        });
    }

    /** The feed's poll card, laid out. */
    private static View card(RecyclerView list) {
        // A one-slot array carries the found view out of the lambda, which cannot assign a local
        // variable.
        View[] card = new View[1];
        AppDriver.waitFor("the poll card", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppDriver.texts(list.getChildAt(i)).contains("Which track do you like most?")) {
                    card[0] = list.getChildAt(i);
                    return true;
                }
            }
            // Laying out on each failed pass lets the RecyclerView attach the card's view. This
            // assumes the list's context is its Activity.
            AppDriver.layout((Activity) list.getContext());
            return false;
        });
        return card[0];
    }

    /** Signs in, opens the Polls tab and the seed's open poll through its card's action. */
    private Activity openPoll(String email, String password, String action) {
        Activity polls = app.openTab(app.toMainScreen(email, password), "Polls");
        AppDriver.waitFor("the poll's card", () -> {
            AppDriver.layout(polls);
            // The action text differs between an unanswered poll ("Take this poll") and an
            // answered one ("View results"), so waiting for it also checks the card's state.
            return AppDriver.texts(polls.findViewById(R.id.root_container)).containsAll(List.of("Which track do you like most?", action));
        });
        AppStartTest.screenshot(polls);
        polls.findViewById(R.id.poll_card_action_button).performClick();
        Activity poll = app.opens(polls);
        AppDriver.waitFor("the poll", () -> AppDriver.texts(poll.findViewById(R.id.poll_answers_container)).contains("Cloud"));
        return poll;
    }

    private static String answerOnServer(String userId) {
        // The sync returns the user's data from the server. The loop picks the response for poll
        // 7001 and compares the literal first, so a null poll id does not throw.
        UserDump dump = EventSignIn.call("the user sync", l -> ApiFacade.getService().getAdminService().syncUser(userId, l));
        for (PollResponse response : dump.getPollResponses()) {
            if ("7001".equals(response.getPollId())) {
                return response.getOptionId();
            }
        }
        // No response yet gives null. The caller's "7102".equals(null) is then false, so waitFor
        // keeps polling.
        return null;
    }
}
