/*
 * Takes surveys through the app from three entry points: the Surveys tab, an ended keynote's
 * details, and the activity feed's card. For each, it answers the questions and sends them, then
 * checks the points screen, the server's record of answers, and how the lists and the local
 * database show the finished survey. The private helpers find and tap rows in any shown ListView,
 * work the toolbar's submit item, and read alice's answers back from the server's user sync. The
 * start helper uses the driver, so it is not static.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import me.welretor.AppDriver;
import me.welretor.AppStartTest;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.ApiFacade;
import me.welretor.api.EventSignIn;
import me.welretor.db.dao.DatabaseHelper;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.QuestionItemMapping;
import me.welretor.model.UserDump;

import com.google.gson.JsonObject;

import net.sqlcipher.Cursor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A survey from the Surveys tab, its questions answered and sent, and the finished survey. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class SurveyTest {

    private final StandInServerRule server = new StandInServerRule();
    // Each screen the driver opens is passed to the screenshot callback.
    private final AppDriver app = new AppDriver(AppStartTest::screenshot);
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void takesTheEventSurveyFromTheSurveysTab() {
        Activity surveys = app.openTab(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Surveys");
        pick(surveys, "Event feedback");
        Activity start = app.opens(surveys);
        // The start screen shows the title, the description and the start button, in that order.
        AppDriver.waitFor("the survey", () -> AppDriver.texts(start.findViewById(R.id.survey_container))
                .equals(List.of("Event feedback", "Tell us how it went.", "Start survey")));
        AppDriver.click(start, R.id.start_survey_button);
        Activity pager = app.opens(start);
        // The toolbar's counter shows the first of two questions.
        AppDriver.waitFor("the first question", () -> AppDriver.texts(pager.findViewById(R.id.toolbar)).contains("Question 1 of 2"));
        // no choice yet: the response cannot be sent
        assertFalse(submit(pager).isEnabled());
        pick(pager, "Good");
        send(pager);
        AppDriver.waitFor("the second question", () -> AppDriver.texts(pager.findViewById(R.id.toolbar)).contains("Question 2 of 2"));
        // an empty answer cannot be sent either
        assertFalse(submit(pager).isEnabled());
        // The second question takes free text.
        AppDriver.type(pager, R.id.survey_question_response, "More coffee");
        send(pager);
        Activity finished = app.opens(pager);
        // The points screen shows the survey's reward.
        AppDriver.waitFor("the points", () -> AppDriver.texts(finished.findViewById(R.id.root_container)).contains("15 points earned"));
        AppStartTest.screenshot(finished);
        // Both of the survey's question ids are now on the server, in order.
        assertEquals(List.of("6101", "6102"), answeredOnServer());

        // the list shows it completed: no started or not-started mark
        AppDriver.waitFor("the survey completed on the list", () -> {
            AppDriver.layout(surveys);
            return row(surveys, "Event feedback").findViewById(R.id.survey_complete_icon).getVisibility() == View.GONE;
        });
        // the app's database holds the survey as completed
        try (Cursor done = DatabaseHelper.getInstance(finished).getReadableDb()
                .rawQuery("SELECT * FROM survey_reference WHERE survey_id = ? AND complete = 1", new String[] {"6001"})) {
            assertEquals(1, done.getCount());
        }
    }

    @Test
    public void takesTheKeynoteSurveyFromTheEndedKeynotesDetails() {
        // the keynote has ended: its details offer its survey
        JsonObject keynote = server.server().rows("Items").stream().filter(i -> i.get("Id").getAsString().equals("2001")).findFirst().get();
        keynote.addProperty("StartDate", "2026-01-05T09:00:00Z");
        keynote.addProperty("EndDate", "2026-01-05T10:00:00Z");
        server.server().put("Items", keynote.toString());
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity details = app.openSession(main, "Opening Keynote");
        AppDriver.waitFor("the survey button", () -> AppDriver.shows(details, "Take survey"));
        AppDriver.clickText(details.getWindow().getDecorView(), "Take survey");
        Activity surveys = app.opens(details);
        Activity pager = start(surveys, "Keynote feedback", "About the opening keynote.", "Which topics did you like?");
        // This question takes several choices, so both picks are kept.
        pick(pager, "Roadmap");
        pick(pager, "Demos");
        send(pager);
        Activity finished = app.opens(pager);
        AppDriver.waitFor("the points", () -> AppDriver.texts(finished.findViewById(R.id.root_container)).contains("10 points earned"));
        AppDriver.waitFor("the answer on the server", () -> server.server().rows("SurveyResponses").size() == 1);
        JsonObject answer = server.server().rows("SurveyResponses").get(0);
        // The response holds the question id, the keynote's item id, and the chosen option ids as
        // a JSON array.
        assertEquals("6103 2001 [\"6204\",\"6205\"]", answer.get("QuestionId").getAsString() + " "
                + answer.get("ItemId").getAsString() + " " + answer.get("OptionIds"));

        // done: the keynote's details no longer offer it, only the rating
        Activity again = app.openSession(main, "Opening Keynote");
        AppDriver.waitFor("the rating button", () -> AppDriver.shows(again, "Rate and review"));
        // Once the survey is done only the rating stays, so the survey button must be absent.
        assertFalse(AppDriver.shows(again, "Take survey"));
    }

    @Test
    public void takesASurveyFromTheFeedsSurveysToComplete() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity feed = app.openTab(main, "Activity");
        // four open surveys: the card shows three and offers them all
        AppDriver.waitFor("the surveys card", () -> AppDriver.shows(feed, "See all surveys"));
        AppStartTest.screenshot(feed);
        AppDriver.click(feed, R.id.seeAllSurveys);
        Activity list = app.opens(feed);
        // The list's controller is kept now, because app.screen moves on to the screens opened
        // later.
        ActivityController<? extends Activity> listScreen = app.screen;
        AppDriver.layout(list);
        assertTrue(AppDriver.texts(list.findViewById(R.id.surveys_to_complete_list_view))
                .containsAll(List.of("Event feedback", "Keynote feedback", "Offline apps feedback", "Lunch feedback")));
        AppStartTest.screenshot(list);
        Activity pager = start(list, "Offline apps feedback", "About offline-first apps.", "What did you learn?");
        AppDriver.type(pager, R.id.survey_question_response, "Sync on reconnect");
        send(pager);
        Activity finished = app.opens(pager);
        AppDriver.waitFor("the points", () -> AppDriver.texts(finished.findViewById(R.id.root_container)).contains("5 points earned"));
        AppDriver.waitFor("the answer on the server", () -> answeredOnServer().equals(List.of("6104")));

        // back on the list it shows done; the feed's card shows the three left, with nothing more to see
        listScreen.pause().resume();
        AppDriver.layout(list);
        assertEquals(View.VISIBLE, row(list, "Offline apps feedback").findViewById(R.id.surveys_to_complete_row_checkmark).getVisibility());
        // Switching to another tab and back reopens the feed, so its card is read again.
        app.openTab(main, "Polls");
        app.openTab(main, "Activity");
        AppDriver.waitFor("the card without it", () -> AppDriver.shows(feed, "Lunch feedback")
                && !AppDriver.shows(feed, "Offline apps feedback") && !AppDriver.shows(feed, "See all surveys"));
    }

    /** Taps the shown list row that shows the text. */
    private static void pick(Activity screen, String text) {
        // Layout runs inside the wait because rows exist only after layout.
        AppDriver.waitFor(text, () -> {
            AppDriver.layout(screen);
            return row(screen, text) != null;
        });
        View row = row(screen, text);
        // The matched row's parent is the ListView that holds it.
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // a row with a click listener of its own takes the tap, else the list's listener does
        if (!row.performClick()) {
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
    }

    // Returns the first laid-out child of a shown ListView whose texts include the text, or null.
    // Only rows on screen are children, so rows scrolled out of view are never found.
    private static View row(Activity screen, String text) {
        List<ListView> lists = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), lists);
        for (ListView list : lists) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.isShown() && AppDriver.texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    // The search is depth first and does not descend into a ListView, so only the outer lists are
    // collected.
    private static void collect(View view, List<ListView> lists) {
        if (view instanceof ListView) {
            lists.add((ListView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    private static MenuItem submit(Activity pager) {
        // The submit item lives in the toolbar's own menu.
        return ((Toolbar) pager.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_submit_response);
    }

    private static void send(Activity pager) {
        // Asserting enabled first means a send that the app would ignore fails the test instead of
        // doing nothing.
        assertTrue(submit(pager).isEnabled());
        ((Toolbar) pager.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_submit_response, 0);
    }

    /** The questions alice answered, as the server's user sync reports them. */
    private static List<String> answeredOnServer() {
        List<String> ids = new ArrayList<>();
        // The sync runs as a blocking call for user 1001, alice; each answer gives one question
        // id.
        for (QuestionItemMapping answer : EventSignIn.<UserDump>call("alice's user sync",
                l -> ApiFacade.getService().getAdminService().syncUser("1001", l)).getSurveyQuestionResponses()) {
            ids.add(answer.getQuestionId());
        }
        return ids;
    }

    /** Picks the survey on the list, starts it from its start screen; returns the pager on its question. */
    private Activity start(Activity list, String survey, String about, String question) {
        // The survey is picked, its start screen waited for and started, and the pager returned
        // once the first question shows.
        pick(list, survey);
        Activity start = app.opens(list);
        AppDriver.waitFor("the survey", () -> AppDriver.shows(start, about));
        AppDriver.click(start, R.id.start_survey_button);
        Activity pager = app.opens(start);
        AppDriver.waitFor("the question", () -> AppDriver.shows(pager, question));
        return pager;
    }
}
