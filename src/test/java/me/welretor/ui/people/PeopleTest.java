package me.welretor.ui.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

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
