package me.welretor.ui.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.util.List;

import me.welretor.AppDriver;
import me.welretor.ContentResolverStandIn;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.GlobalSearchView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * People: the attendee directory, the leaderboard and badges, following, profiles and messages,
 * worked from the main screen's tabs against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class, ContentResolverStandIn.class})
public class PeopleTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void theDirectoryListsAndFindsPeopleAndTheLeaderboardAndBadgesShowScores() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity attendees = app.openTab(main, "Attendees");
        // people matching is on: the list opens on Your Matches, who share a group with alice
        waitShows(attendees, "Your Matches", "Bob Speaker", "Dan Delegate");
        assertFalse(texts(attendees).contains("Carol Exhibitor"));
        choose(attendees, "All");
        waitShows(attendees, "Bob Speaker", "Carol Exhibitor", "Dan Delegate");

        search(attendees, "Umbrella");
        waitShows(attendees, "Bob Speaker");
        assertFalse(texts(attendees).contains("Carol Exhibitor"));
        search(attendees, "nobody-here");
        waitShows(attendees, "No Attendees");

        Activity leaderboard = app.openTab(main, "Leaderboard");
        waitShows(leaderboard, "Dan Delegate");
        List<String> board = texts(leaderboard);
        assertTrue(board.toString(), board.indexOf("Bob Speaker") < board.indexOf("Alice Attendee")
                && board.indexOf("Alice Attendee") < board.indexOf("Carol Exhibitor"));

        Activity badges = app.openTab(main, "Badges");
        waitShows(badges, "Early Bird", "Networker");
    }

    @Test
    public void followingFromTheDirectoryReachesTheServerAndTheFriendsTab() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity attendees = app.openTab(main, "Attendees");
        choose(attendees, "All");
        waitShows(attendees, "Carol Exhibitor");

        followButton(attendees, "Carol Exhibitor").performClick();
        AppDriver.waitFor("the follow", () -> follows("1001-1003", false));
        // bob is followed already: his button unfollows him
        followButton(attendees, "Bob Speaker").performClick();
        AppDriver.waitFor("the unfollow", () -> follows("1001-1002", true));

        Activity friends = app.openTab(main, "Friends");
        waitShows(friends, "Carol Exhibitor", "Dan Delegate");
        ((ViewPager) friends.findViewById(R.id.pager)).setCurrentItem(1);
        waitShows(friends, "Carol Exhibitor");
        assertFalse(texts(friends).contains("Bob Speaker"));
    }

    /** Whether the server holds the follow, enabled or disabled. */
    private boolean follows(String id, boolean disabled) {
        for (JsonObject row : server.server().rows("Follows")) {
            if (id.equals(row.get("Id").getAsString())) {
                return row.get("IsDisabled").getAsBoolean() == disabled;
            }
        }
        return false;
    }

    private static View followButton(Activity screen, String name) {
        ListView list = find(screen.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppDriver.texts(row).contains(name)) {
                return row.findViewById(R.id.user_list_item_follow_button);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void search(Activity screen, String text) {
        GlobalSearchView search = find(screen.getWindow().getDecorView(), GlobalSearchView.class);
        if (search.isInputHidden()) {
            search.findViewById(R.id.search_icon).performClick();
        }
        search.setText(text);
    }

    private static void choose(Activity screen, String name) {
        Spinner spinner = screen.findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(((Cursor) spinner.getItemAtPosition(i)).getString(2))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + name + " in the spinner");
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(Activity screen) {
        AppDriver.layout(screen);
        return AppDriver.texts(screen.getWindow().getDecorView());
    }

    private static void waitShows(Activity screen, String... names) {
        AppDriver.waitFor(String.join(", ", names), () -> texts(screen).containsAll(List.of(names)));
    }
}
