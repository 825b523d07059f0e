/*
 * Drives the agenda and its neighbouring screens end to end under Robolectric, against a server
 * run by a JUnit rule. Each test signs in through AppDriver, moves between tabs and session
 * screens, taps what a user would tap, then polls until the server's stored rows, sent mail,
 * alarms, notifications, the app's cache or its content provider show the result. Polling with
 * AppDriver.waitFor instead of asserting right after a tap lets the app's later work land first.
 * The private helpers find a view by its text and climb to the row or clickable ancestor that owns
 * it, so taps reach the same listeners a finger would.
 */
package me.welretor.ui.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;

import java.util.List;

import me.welretor.AppDriver;
import me.welretor.AppStartTest;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.ViewAnimatorStandIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.cache.CacheManager;
import me.welretor.db.provider.ItemRatingsTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.ItemRating;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.notes.NoteCard;

/**
 * Native graphics mode lets views draw for the screenshots taken along the way, and the listed
 * shadow classes are installed for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class, ViewAnimatorStandIn.class})
public class AgendaTest {

    // Kept as a field so tests can seed and read the server's store directly through
    // server.server().
    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    // The chain makes the server the outer rule, so it is up before the app driver starts and is
    // torn down after it finishes.
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void browsesTheAgendaByDayAndOpensASessionAndASpeaker() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        // openTab hands back the activity showing the tab; for the Agenda tab that is the main
        // screen itself.
        assertEquals(main, app.openTab(main, "Agenda"));
        AppDriver.waitFor("the sessions", () -> AppDriver.shows(main, "Networking Lunch"));
        AppStartTest.screenshot(main);
        // a page a day, in date order
        ViewPager days = main.findViewById(R.id.pager);
        // Three event days give three pages.
        assertEquals(3, days.getAdapter().getCount());
        // Page 2, the last of the three, carries the latest day's title, which shows the pages
        // follow date order.
        assertEquals("Mon, Jun 10", days.getAdapter().getPageTitle(2).toString());

        // openSession returns the session's own details activity, so the waits below look at that
        // screen, not the main one.
        Activity details = app.openSession(main, "Building Offline-First Apps");
        AppDriver.waitFor("the session's details", () -> AppDriver.shows(details, "Erin Expert"));
        AppStartTest.screenshot(details);
        // Texts are gathered from the whole decor view, so the room, the other speaker and the
        // linked material must all be on the details screen.
        assertTrue(AppDriver.texts(details.getWindow().getDecorView()).containsAll(List.of("Room 2", "Bob Speaker", "Offline-first checklist")));

        app.openTab(main, "Speakers");
        AppDriver.waitFor("the speakers", () -> AppDriver.shows(main, "Erin Expert"));
        // clickText climbs from the name's text view to the list row or clickable ancestor, which
        // is what opens the speaker.
        clickText(main.findViewById(R.id.root_container), "Erin Expert");
        // opens returns the activity started from the main screen by the tap just made.
        Activity speaker = app.opens(main);
        AppDriver.waitFor("the speaker's details", () -> AppDriver.shows(speaker, "Researcher, Massive Dynamic"));
        AppStartTest.screenshot(speaker);
        // The speaker's page also lists the session they speak at.
        assertTrue(AppDriver.shows(speaker, "Building Offline-First Apps"));
    }

    @Test
    public void showsTheSessionsAgainWhenTheAgendaTabIsPickedAfterAnother() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        AppDriver.waitFor("the sessions", () -> AppDriver.shows(main, "Networking Lunch"));
        app.openTab(main, "Speakers");
        AppDriver.waitFor("the speakers", () -> AppDriver.shows(main, "Erin Expert"));

        app.openTab(main, "Agenda");
        AppDriver.waitFor("the sessions again", () -> AppDriver.shows(main, "Networking Lunch"));
        // Reselecting the tab must rebuild the same three day pages, not an empty pager.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void bookmarksASessionWithRoomAndWaitlistsAFullOne() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        View content = main.findViewById(R.id.root_container);
        // Waiting on the root container's texts ensures the agenda rows exist before bookmark()
        // searches them.
        AppDriver.waitFor("the sessions", () -> AppDriver.texts(content).contains("Networking Lunch"));

        bookmark(content, "Building Offline-First Apps");
        // favorite() is checked for null before reading its flag, since the row appears on the
        // server only after the app sends it.
        AppDriver.waitFor("the favorite on the server", () -> favorite("2002") != null && !favorite("2002").get("IsWaitlisted").getAsBoolean());
        // The app's cache is updated as well as the server.
        assertTrue(CacheManager.getInstance().isBookmarked("2002"));

        // Dan holds the lunch's one seat: alice is put on its waitlist, which its row shows
        bookmark(content, "Networking Lunch");
        // The same bookmark tap yields a waitlisted favorite when the session has no seat left.
        AppDriver.waitFor("the waitlist on the server", () -> favorite("2003") != null && favorite("2003").get("IsWaitlisted").getAsBoolean());
        // The waitlist text turns visible only after the server's answer reaches the row, hence
        // the wait.
        AppDriver.waitFor("the row's waitlist text", () -> row(content, "Networking Lunch").findViewById(R.id.agenda_list_item_waitlist_text).getVisibility() == View.VISIBLE);
        // A session with room keeps its waitlist text gone.
        assertEquals(View.GONE, row(content, "Building Offline-First Apps").findViewById(R.id.agenda_list_item_waitlist_text).getVisibility());

        // a second tap takes the bookmark back
        bookmark(content, "Building Offline-First Apps");
        // Taking the bookmark back keeps the server row and sets its IsDisabled flag, so
        // favorite("2002") is still found here.
        AppDriver.waitFor("the favorite removed on the server", () -> favorite("2002").get("IsDisabled").getAsBoolean());
        assertFalse(CacheManager.getInstance().isBookmarked("2002"));
    }

    @Test
    public void remindsOfABookmarkedSessionAgainAfterARebootAndNotOnceRemoved() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        View content = main.findViewById(R.id.root_container);
        AppDriver.waitFor("the sessions", () -> AppDriver.texts(content).contains("Opening Keynote"));
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);

        bookmark(content, "Opening Keynote");
        // ten minutes before the keynote's start
        long keynote = Instant.parse("2030-06-10T09:00:00Z").toEpochMilli() - 10 * 60_000;
        AppDriver.waitFor("the reminder", () -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        assertEquals(keynote, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());

        // a reboot drops the alarm; the app sets it again
        shadowOf(alarms).getNextScheduledAlarm();
        // The line above uses getNextScheduledAlarm, which removes the alarm from the shadow's
        // queue unlike peek, so any alarm seen after the boot broadcast was scheduled anew.
        main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppDriver.waitFor("the reminder set again", () -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        assertEquals(keynote, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());

        // its time comes: the reminder shows
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Firing the alarm runs the app's receiver just as the system would at trigger time.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        AppDriver.waitFor("the reminder shown", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // The notification's title is the session's name.
        assertEquals("Opening Keynote", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // the bookmark taken back cancels the reminder and its notification
        bookmark(content, "Opening Keynote");
        AppDriver.waitFor("the reminder cancelled", () -> shadowOf(notifications).getAllNotifications().isEmpty());
        // No alarm is left once the bookmark is taken back.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void theEarlierOfTwoRemindersStillOpensWhenTapped() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        View content = main.findViewById(R.id.root_container);
        AppDriver.waitFor("the sessions", () -> AppDriver.texts(content).contains("Opening Keynote"));
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        bookmark(content, "Opening Keynote");
        bookmark(content, "Building Offline-First Apps");
        // Two bookmarked sessions must give two separate alarms, not one replacing the other.
        AppDriver.waitFor("both reminders", () -> shadowOf(alarms).getScheduledAlarms().size() == 2);
        // Iterating a copy keeps the loop off the shadow's own list while alarms are fired.
        for (ShadowAlarmManager.ScheduledAlarm alarm : List.copyOf(shadowOf(alarms).getScheduledAlarms())) {
            shadowOf(alarms).fireAlarm(alarm);
        }
        AppDriver.waitFor("both reminders shown", () -> shadowOf(notifications).getAllNotifications().size() == 2);

        // the later reminder leaves the earlier one's tap and check-in working
        for (Notification reminder : shadowOf(notifications).getAllNotifications()) {
            // Each notification's tap intent must still be live; the title is the failure message,
            // so a failure names the reminder whose intent was cancelled.
            assertFalse(reminder.extras.getString(Notification.EXTRA_TITLE), shadowOf(reminder.contentIntent).isCanceled());
        }
    }

    @Test
    public void listsTheSessionsBookmarkedOnTheirDetailsOnTheFavoritesTab() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity details = app.openSession(main, "Opening Keynote");
        View screen = details.getWindow().getDecorView();
        // The details screen loads its button asynchronously, so the click waits until its label
        // shows.
        AppDriver.waitFor("the bookmark button", () -> AppDriver.texts(screen).contains("Add to my schedule"));
        clickText(screen, "Add to my schedule");
        AppDriver.waitFor("the favorite on the server", () -> favorite("2001") != null);
        // The button's label flips once the bookmark is made.
        AppDriver.waitFor("the button turned", () -> AppDriver.texts(screen).contains("Remove from my schedule"));

        Activity favorites = app.openTab(main, "Favorites");
        AppDriver.waitFor("the favorites", () -> AppDriver.shows(favorites, "Opening Keynote"));
        AppStartTest.screenshot(favorites);
        // Only bookmarked sessions appear on the Favorites tab.
        assertFalse(AppDriver.shows(favorites, "Networking Lunch"));
    }

    @Test
    public void checksInAtASessionUnderWay() {
        Activity details = app.openSession(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Open Hack Lab");
        View screen = details.getWindow().getDecorView();
        AppDriver.waitFor("the check-in button", () -> AppDriver.texts(screen).contains("Check in here"));
        clickText(screen, "Check in here");
        // The check-in row's Id joins the "1001-" prefix to the session's item id, the same form
        // favorite() matches.
        AppDriver.waitFor("the check-in on the server", () -> server.server().rows("ShowUps").stream()
                .anyMatch(showUp -> showUp.get("Id").getAsString().equals("1001-2006")));
        // After checking in, the same button offers posting an update.
        AppDriver.waitFor("the button turned", () -> AppDriver.texts(screen).contains("Post an update"));
        assertTrue(CacheManager.getInstance().isCheckedIn("2006"));
    }

    @Test
    public void ratesASessionThatHasEnded() {
        AppCompatActivity details = (AppCompatActivity) app.openSession(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Pre-Event Webinar");
        View screen = details.getWindow().getDecorView();
        AppDriver.waitFor("the rating button", () -> AppDriver.texts(screen).contains("Rate and review"));
        clickText(screen, "Rate and review");
        // The dialog fragment is added by a later transaction, so it is polled by its tag before
        // its dialog is read.
        AppDriver.waitFor("the rating dialog", () -> details.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment")).getDialog();
        AppStartTest.screenshot(details);

        // no star chosen: nothing is sent and the dialog stays
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Submitting with no star chosen leaves the dialog showing.
        assertTrue(dialog.isShowing());
        // Picking the fourth star sets the rating to 4, which the server row and button text below
        // expect.
        dialog.findViewById(R.id.dd_rating_bar_4_star).performClick();
        ((TextView) dialog.findViewById(R.id.rating_dialog_comment)).setText("A good warm-up");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server's Ratings row must carry the star count and the typed comment together.
        AppDriver.waitFor("the rating on the server", () -> server.server().rows("Ratings").stream()
                .anyMatch(r -> r.get("Id").getAsString().equals("1001-2007") && r.get("Rating").getAsInt() == 4
                        && r.get("Comments").getAsString().equals("A good warm-up")));
        // The button's label reflects the saved rating.
        AppDriver.waitFor("the button turned", () -> AppDriver.texts(screen).contains("You rated this 4 stars"));
        // the app's database holds it where the session's reviews are read from
        AppDriver.waitFor("the rating in the app's database", () -> {
            // The reviews read from the content provider by the session's item URI, newest first
            // by the updated column.
            try (Cursor ratings = details.getContentResolver().query(ItemRatingsTable.getItemUri("2007"),
                    ListQueries.ItemRatingColumns.itemRatingColumns, null, null, "updated DESC")) {
                // moveToFirst must succeed before the row is read; exactly one row means the
                // rating was stored once, not duplicated.
                return ratings.moveToFirst() && ratings.getCount() == 1 && new ItemRating(ratings).getRating() == 4
                        && "A good warm-up".equals(new ItemRating(ratings).getComments());
            }
        });
    }

    @Test
    public void writesNotesOnTwoSessionsAndEmailsThem() {
        // sessions other than the keynote, a user other than alice
        MainTabActivity main = app.toMainScreen("dan@example.com", "dan-pass");
        // Signed in as a different user than the other tests, so the mail checks below read that
        // user's mailbox.
        Activity details = app.openSession(main, "Open Hack Lab");
        // writeNote returns the details screen once the saved note shows on it.
        View screen = writeNote(details, "Ask about the roadmap");
        AppStartTest.screenshot(details);

        emailFrom(screen);
        // The mailed body must name the session and contain the note.
        AppDriver.waitFor("the mail", () -> server.server().sentMail("dan@example.com").stream()
                .anyMatch(body -> body.contains("Open Hack Lab") && body.contains("Ask about the roadmap")));
        // The lab's details are closed before the webinar is opened from the main screen.
        details.finish();

        Activity webinar = app.openSession(main, "Pre-Event Webinar");
        // View all notes opens the list of every note written by this user.
        clickText(writeNote(webinar, "Test the microphone"), "View all notes");

        Activity notes = app.opens(webinar);
        // Both notes, from two different sessions, appear in the one list.
        AppDriver.waitFor("the notes list", () -> AppDriver.shows(notes, "Ask about the roadmap") && AppDriver.shows(notes, "Test the microphone"));
        AppStartTest.screenshot(notes);
        // the webinar's card, above the lab's, mails the webinar's note
        View card = AppDriver.findText(notes.getWindow().getDecorView(), "Test the microphone");
        // Climbs from the note's text to its enclosing NoteCard, so the Share tapped next belongs
        // to that card and not to the other one.
        while (!(card instanceof NoteCard)) {
            card = (View) card.getParent();
        }
        emailFrom(card);
        // A second mail arrives; index 1 is the one sent from the card.
        AppDriver.waitFor("the second mail", () -> server.server().sentMail("dan@example.com").size() == 2);
        assertTrue(server.server().sentMail("dan@example.com").get(1).contains("Test the microphone"));
    }

    /** Writes the note on the session's details and returns the details' view once it shows it. */
    private View writeNote(Activity details, String note) {
        // Later waits read this screen, which stays the details activity's after the editor
        // closes.
        View screen = details.getWindow().getDecorView();
        AppDriver.waitFor("the notes button", () -> AppDriver.texts(screen).contains("Add notes"));
        clickText(screen, "Add notes");
        // The editor is the activity started from the details by Add notes.
        Activity editor = app.opens(details);
        AppStartTest.screenshot(editor);
        AppDriver.type(editor, R.id.add_new_note, note);
        // The done menu item saves the note and closes the editor.
        shadowOf(editor).clickMenuItem(R.id.action_done);
        // closes waits for the editor to finish before the details are checked.
        AppDriver.closes(editor);
        AppDriver.waitFor("the note on the details", () -> AppDriver.texts(screen).contains(note));
        return screen;
    }

    /** Picks Share, then the email, on the note card under the view. */
    private static void emailFrom(View card) {
        // Share opens a sheet shown as a dialog, which ShadowDialog reports as the latest one.
        clickText(card, "Share");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Measuring at 540 wide and up to 960 tall, then laying out, makes the sheet build its
        // option views so the email entry can be found and clicked.
        sheet.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.AT_MOST));
        sheet.layout(0, 0, 540, sheet.getMeasuredHeight());
        clickText(sheet, "Email to dan@example.com");
    }

    @Test
    public void answersTheSatisfactionCardOnTheActivityTab() {
        // Seeding the server before sign-in makes the activity feed load one Satisfaction card for
        // item 9601.
        server.server().put("ActivityGroups", "{Type: 'None', ActivityType: 'Satisfaction', Activities: [{Id: '505', Type: 'Satisfaction',"
                + " Created: '2030-06-10T08:00:00Z', Notes: '', ActivityContext: {Satisfaction: {ItemId: 9601}}, Comments: [], Likes: [], Images: []}]}");
        Activity feed = app.openTab(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Activity");
        AppDriver.waitFor("the satisfaction card", () -> AppDriver.shows(feed, "How satisfied are you with the event?"));
        // The fourth smiley answers with 4, the rating checked on the server row.
        feed.findViewById(R.id.dd_satisfaction_smiley_4).performClick();
        AppDriver.waitFor("the answer on the server", () -> server.server().rows("Satisfaction").stream()
                .anyMatch(r -> r.get("Id").getAsString().equals("1001-9601") && r.get("Rating").getAsInt() == 4));
        // The card swaps its question for a thank-you once answered.
        assertTrue(AppDriver.shows(feed, "Thanks for your feedback!"));
        // The cache keeps the answer as the string "4" under item 9601.
        assertEquals("4", CacheManager.getInstance().getValue(9601));
        AppStartTest.screenshot(feed);
    }

    @Test
    public void opensTheUpcomingSessionFromItsCardOnTheActivityTab() {
        // Seeds an UpcomingSessions card whose context carries the session's id, name, location
        // and times.
        server.server().put("ActivityGroups", "{Type: 'None', ActivityType: 'UpcomingSessions', Activities: [{Id: '506', Type: 'UpcomingSessions',"
                + " Created: '2030-06-10T08:30:00Z', Notes: '', ActivityContext: {Favorite: {ItemId: '2001', Name: 'Opening Keynote', Location: 'Hall A',"
                + " StartTime: '2030-06-10T09:00:00Z', EndTime: '2030-06-10T10:00:00Z'}}, Comments: [], Likes: [], Images: []}]}");
        Activity feed = app.openTab(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Activity");
        AppDriver.waitFor("the upcoming session's card", () -> AppDriver.shows(feed, "Hall A"));
        AppStartTest.screenshot(feed);
        // Tapping the location text opens the session through the card.
        clickText(feed.getWindow().getDecorView(), "Hall A");
        Activity details = app.opens(feed);
        // Add to my schedule shows that the opened session is not yet bookmarked.
        AppDriver.waitFor("the session's details", () -> AppDriver.shows(details, "Opening Keynote") && AppDriver.shows(details, "Add to my schedule"));
    }

    @Test
    public void listsTheReviewsOfASponsorFromItsDetails() {
        Activity sponsors = app.openTab(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Sponsors");
        AppDriver.waitFor("the sponsors", () -> AppDriver.shows(sponsors, "Umbrella Labs"));
        AdapterView<?> list = sponsors.findViewById(R.id.base_list_list);
        // performItemClick on the first child at position 0 opens the first sponsor through the
        // list's item listener.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Activity details = app.opens(sponsors);
        AppDriver.waitFor("the rating button", () -> AppDriver.shows(details, "Rate and review"));
        clickText(details.getWindow().getDecorView(), "Rate and review");
        // Rate and review on a sponsor opens its reviews screen, where a review already on the
        // server is listed.
        Activity reviews = app.opens(details);
        AppDriver.waitFor("bob's review", () -> AppDriver.shows(reviews, "Great booth and swag"));
        AppStartTest.screenshot(reviews);
    }

    /** Taps the bookmark button of the session's row. */
    private static void bookmark(View content, String session) {
        // Finds the button inside the session's row, so the tap is never applied to another row's
        // button.
        row(content, session).findViewById(R.id.agenda_list_item_add_to_agenda_button).performClick();
    }

    /** The agenda row showing the session. */
    private static View row(View content, String session) {
        // The session's text view is the start point; the loop climbs until its parent is the
        // RecyclerView, so the view returned is the row itself.
        View view = AppDriver.findText(content, session);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Alice's favorite of the session in the server's store, or null. */
    private JsonObject favorite(String itemId) {
        // Linear scan of the server's Favorites rows; the first whose Id is "1001-" followed by
        // the item id wins.
        for (JsonObject favorite : server.server().rows("Favorites")) {
            if (favorite.get("Id").getAsString().equals("1001-" + itemId)) {
                return favorite;
            }
        }
        // Null means the app has not yet sent a favorite for that item.
        return null;
    }

    /** Clicks the clickable view around the text view showing the text. */
    private static View clickText(View root, String text) {
        View view = AppDriver.findText(root, text);
        // The failure message names the text that was not found.
        assertTrue("no " + text, view != null);
        // Climbs until some ancestor has its own click listener; that view then gets the click.
        while (!view.hasOnClickListeners()) {
            // A list row answers through the list's item listener rather than its own, so a row is
            // clicked via performItemClick with its position and id instead.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return view;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        return view;
    }
}
