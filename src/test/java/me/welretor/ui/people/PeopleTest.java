package me.welretor.ui.people;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.itemlists.FollowListFragment;
import me.welretor.views.GlobalSearchView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * People: the attendee directory, the leaderboard and badges, following, profiles and messages,
 * worked from the main screen's tabs against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class PeopleTest {

    // As in the feed tests, this field takes effect only through the rule chain, which applies it
    // outside the app driver.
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
        // On the matches list, someone who shares no group with the signed-in user is left out.
        assertFalse(texts(attendees).contains("Carol Exhibitor"));
        choose(attendees, "All");
        waitShows(attendees, "Bob Speaker", "Carol Exhibitor", "Dan Delegate");

        // "Umbrella" is not in any name; a match on it shows that the search also covers the
        // company a profile shows.
        search(attendees, "Umbrella");
        AppDriver.waitFor("the search's result", () -> texts(attendees).contains("Bob Speaker") && !texts(attendees).contains("Carol Exhibitor"));
        // an apostrophe is searched as it is typed
        search(attendees, "Dan's team");
        AppDriver.waitFor("the search's result", () -> texts(attendees).contains("Dan Delegate") && !texts(attendees).contains("Bob Speaker"));
        search(attendees, "nobody-here");
        // A search with no result shows the "No Attendees" text instead of an empty list.
        waitShows(attendees, "No Attendees");

        Activity leaderboard = app.openTab(main, "Leaderboard");
        waitShows(leaderboard, "Dan Delegate");
        List<String> board = texts(leaderboard);
        // The order is compared by index in the laid-out texts. The list goes in the message, so a
        // failure shows the board as it was.
        assertTrue(board.toString(), board.indexOf("Bob Speaker") < board.indexOf("Alice Attendee")
                && board.indexOf("Alice Attendee") < board.indexOf("Carol Exhibitor"));

        Activity badges = app.openTab(main, "Badges");
        waitShows(badges, "Early Bird", "Networker");
    }

    @Test
    public void followingFromTheDirectoryReachesTheServerAndTheFriendsTab() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity attendees = everyone(main, "Frank Writer");

        // frank follows nobody
        followButton(attendees, "Frank Writer").performClick();
        // The follow id is the follower's id and the followed user's id joined by a dash. false
        // asks for an enabled row.
        AppDriver.waitFor("the follow", () -> follows("1001-1006", false));
        // bob is followed already: his button unfollows him
        followButton(attendees, "Bob Speaker").performClick();
        // Unfollowing keeps the row and sets IsDisabled, so follows(..., true) finds it.
        AppDriver.waitFor("the unfollow", () -> follows("1001-1002", true));

        Activity friends = app.openTab(main, "Friends");
        AppDriver.waitFor("the followers", () -> page(friends, "followers").containsAll(List.of("Carol Exhibitor", "Dan Delegate")));
        AppDriver.waitFor("the followed", () -> page(friends, "following").contains("Frank Writer"));
        assertFalse(page(friends, "followers").contains("Frank Writer"));
        assertFalse(page(friends, "followers").contains("Bob Speaker"));
        assertFalse(page(friends, "following").contains("Bob Speaker"));
    }

    @Test
    public void aFollowSuggestsThreePeopleFromTheirNetworkAndOneFollowedThereReachesTheServer() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity attendees = everyone(main, "Eve Visitor");

        // eve follows bob, who follows carol, dan and frank
        followButton(attendees, "Eve Visitor").performClick();
        AppDriver.waitFor("the suggestions", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog suggestions = ShadowDialog.getLatestDialog();
        View content = suggestions.getWindow().getDecorView();
        // The dialog's decor view is measured and laid out by hand, within 540 by 960 pixels, so
        // its rows exist as children before their texts are read.
        content.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        assertTrue(AppDriver.texts(content).toString(), AppDriver.texts(content).containsAll(List.of("Suggested people", "Carol Exhibitor", "Dan Delegate", "Frank Writer")));

        // Two levels above the name's text is the row view that holds that person's follow button.
        View frank = (View) AppDriver.findText(content, "Frank Writer").getParent().getParent();
        frank.findViewById(R.id.user_list_item_follow_button).performClick();
        AppDriver.waitFor("the follow", () -> follows("1001-1006", false));
    }

    @Test
    public void aGroupCardInTheFeedOpensPeopleMatchingAndTheChosenGroupsListTheMatches() {
        // A group-joined activity by user 1003 for group 8002 makes the feed show a group card
        // that links to people matching.
        server.server().put("ActivityGroups", "{Id: '506', Type: 'None', ActivityType: 'UserGroupJoined', Activities: [{Id: '507', ActivityGroupId: '506', Type: 'UserGroupJoined', Verb: 'joined',"
                + " Created: '2030-06-10T12:30:00Z', Source: {Id: '1003'}, Target: {Id: '8002', Name: 'Designers', DataType: 'UserGroup'}, Comments: [], Likes: [], Images: []}]}");
        Activity feed = app.openTab(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Activity");
        AppDriver.waitFor("the group card", () -> texts(feed).contains("Carol E. is interested in Designers."));
        feed.findViewById(R.id.user_group_button).performClick();
        Activity matching = app.opens(feed);
        waitShows(matching, "Choose 2 interests", "Developers", "Designers");
        clickRow(matching, "Developers");
        clickRow(matching, "Designers");
        // two at most: a third is not taken
        clickRow(matching, "All");
        matching.findViewById(R.id.people_matching_continue_button).performClick();
        // Continuing saves the chosen groups on the server user 1001's UserGroups.
        AppDriver.waitFor("the groups saved", () -> user("1001").get("UserGroups").toString().contains("8002"));
        assertEquals(2, user("1001").getAsJsonArray("UserGroups").size());
        // carol shares the new group: she is one of alice's matches now
        waitShows(matching, "Your Matches", "Bob Speaker", "Carol Exhibitor");
    }

    /** The texts of the Friends tab's page of that name (followers, following). */
    private static List<String> page(Activity friends, String name) {
        // Every child fragment of MAIN_FRAGMENT is cast to FollowListFragment and picked by its
        // screen name. A name that matches none gives an empty list.
        AppDriver.layout(friends);
        Fragment tabs = ((FragmentActivity) friends).getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        for (Fragment list : tabs.getChildFragmentManager().getFragments()) {
            if (name.equals(((FollowListFragment) list).getScreenName())) {
                return AppDriver.texts(list.getView());
            }
        }
        return List.of();
    }

    @Test
    public void aMessageFromAProfileIsMailedToThePersonAndWhoTakesNoMessagesOffersNone() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity attendees = everyone(main, "Bob Speaker", "Dan Delegate");

        Activity bob = openRow(attendees, "Bob Speaker");
        waitShows(bob, "Principal Engineer", "Umbrella Labs");
        // On another person's profile, first_button opens a message dialog with a text field.
        bob.findViewById(R.id.first_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Uses the first EditText found in the dialog's view tree.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("See you at the keynote");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("the mail", () -> server.server().sentMail("bob@example.com").contains("See you at the keynote"));

        Activity dan = openRow(attendees, "Dan Delegate");
        waitShows(dan, "Product Manager");
        // For a person who takes no messages, the message button is GONE.
        assertEquals(View.GONE, dan.findViewById(R.id.first_button).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theProfileTabShowsTheOwnProfileAndSavesAnEdit() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity profile = app.openTab(main, "Profile");
        waitShows(profile, "Alice Attendee", "Mobile Developer", "Initech", "About", "Activity", "Network", "Edit profile");
        // the header's Edit profile button shows whole (drawn with the device's fonts), not cut by the header's height
        View button = profile.findViewById(R.id.first_button);
        Rect shown = new Rect();
        // The visible rect is as tall as the button only when the header does not cut it off.
        assertTrue(button.getGlobalVisibleRect(shown) && shown.height() == button.getHeight());

        profile.findViewById(R.id.first_button).performClick();
        Activity edit = app.opens(profile);
        AppDriver.waitFor("the fields", () -> "Mobile Developer".equals(((TextView) edit.findViewById(R.id.profile_title_editText)).getText().toString()));
        AppDriver.type(edit, R.id.profile_title_editText, "Lead Mobile Developer");
        shadowOf(edit).clickMenuItem(R.id.action_done);
        AppDriver.closes(edit);
        // Closing the edit screen after Done saves the new title on the server.
        assertEquals("Lead Mobile Developer", user("1001").get("Title").getAsString());
        // the photo stays the one alice has
        assertTrue(user("1001").get("ImageUrl").getAsString().endsWith("/images/users/1001"));
    }

    @Test
    public void theOwnPhotoShowsFullSizeAndAGalleryPictureCroppedReplacesIt() throws Exception {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity profile = app.openTab(main, "Profile");
        waitShows(profile, "Alice Attendee");
        profile.findViewById(R.id.hero_shot_img).performClick();
        Activity full = app.opens(profile);
        AppDriver.waitFor("the full-size photo", () -> {
            AppDriver.layout(full);
            return ((ImageView) full.findViewById(R.id.gallery_image_view)).getDrawable() != null;
        });

        profile.findViewById(R.id.first_button).performClick();
        Activity edit = app.opens(profile);
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.profile_image_imageView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        File picture = new File(edit.getCacheDir(), "gallery.png");
        // Writes the same 60 by 40 PNG that the feed tests use, which is handed back as the
        // gallery's result.
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity crop = app.opens(edit);
        AppDriver.waitFor("the picture", () -> ((ImageView) crop.findViewById(R.id.crop_image_view)).getDrawable() != null);
        shadowOf(crop).clickMenuItem(R.id.crop_done_menu_item);
        AppDriver.returns(crop, edit);
        // saved at once, before the upload has answered: the profile's photo is the new one once it has
        shadowOf(edit).clickMenuItem(R.id.action_done);
        AppDriver.closes(edit);
        // The uploaded photo's URL replaces the old one on the server user once the upload has
        // answered.
        AppDriver.waitFor("the upload", () -> user("1001").get("ImageUrl").getAsString().contains("/images/uploads/"));
        AppDriver.waitFor("the new photo on the profile", () -> {
            // Each poll taps the photo again and reads the imageurl extra of the activity it
            // starts, until it points at the upload.
            profile.findViewById(R.id.hero_shot_img).performClick();
            return shadowOf(profile).getNextStartedActivity().getStringExtra("imageurl").contains("/images/uploads/");
        });
    }

    @Test
    public void linkedInDisconnectsFromTheProfileAndConnectsThroughLinkedInsSignIn() throws IOException {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity profile = app.openTab(main, "Profile");
        // The profile screen's controller is kept so that its lifecycle can be cycled at the end
        // of the test.
        ActivityController<? extends Activity> shown = app.screen;
        waitShows(profile, "Alice Attendee");
        View linkedIn = profile.findViewById(R.id.hero_shot_linkedin);
        assertEquals(View.VISIBLE, linkedIn.getVisibility());

        linkedIn.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("the disconnect", () -> !user("1001").has("LinkedInId"));
        assertFalse(user("1001").get("IsOAuthConnectedToLinkedIn").getAsBoolean());

        // connecting opens LinkedIn's sign-in page; the user backs out there and LinkedIn sends them back refused
        AppDriver.waitFor("the disconnected button", () -> linkedIn.getAlpha() < 1);
        linkedIn.performClick();
        Activity signIn = app.opens(profile);
        WebView page = signIn.findViewById(R.id.webOAuthView);
        // A callback with error=user_cancelled_login is handed to the page's client as LinkedIn's
        // redirect, and the sign-in screen closes with result code 2.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://android.login.example/linkedin/callback?error=user_cancelled_login");
        AppDriver.closes(signIn);
        assertEquals(2, shadowOf(signIn).getResultCode());

        // connecting again, alice signs in on the page: her profile on the server is linked to LinkedIn, her photo kept
        linkedIn.performClick();
        Activity again = app.opens(profile);
        signInAtLinkedIn(again.findViewById(R.id.webOAuthView), "alice-pass");
        AppDriver.closes(again);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("https://www.linkedin.com/in/alice-attendee", user("1001").get("LinkedInId").getAsString());
        assertTrue(user("1001").get("IsOAuthConnectedToLinkedIn").getAsBoolean());
        assertTrue(user("1001").get("ImageUrl").getAsString().endsWith("/images/users/1001"));
        // back on her profile, its button shows her connected
        shown.pause().stop().restart().start().resume();
        AppDriver.waitFor("the connected button", () -> linkedIn.getAlpha() == 1);
    }

    /** What the user does on LinkedIn's sign-in page that the app loaded: signs in; LinkedIn redirects to the app. */
    private static void signInAtLinkedIn(WebView page, String password) throws IOException {
        // Posts the sign-in form to the URL the page loaded. Redirects are not followed, so the
        // Location header holds the callback that is handed to the page's client.
        HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write(("session_key=" + AppDriver.EMAIL + "&session_password=" + password).getBytes(UTF_8));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, form.getHeaderField("Location"));
    }

    private JsonObject user(String id) {
        // findFirst().get() throws when no user has the id, which fails the test.
        return server.server().rows("Users").stream().filter(u -> id.equals(u.get("Id").getAsString())).findFirst().get();
    }

    private Activity openRow(Activity screen, String name) {
        clickRow(screen, name);
        return app.opens(screen);
    }

    // Searches only the laid-out rows. The position adds getFirstVisiblePosition, so child 2 with
    // row 5 first on screen is position 7.
    private static void clickRow(Activity screen, String name) {
        ListView list = find(screen.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(name)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row " + name);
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
        // When the search field is hidden, the icon is tapped first so that the text goes into a
        // field that is showing.
        if (search.isInputHidden()) {
            search.findViewById(R.id.search_icon).performClick();
        }
        search.setText(text);
    }

    /** The Attendees tab on its All list, once it shows those people. */
    private Activity everyone(MainTabActivity main, String... shown) {
        Activity attendees = app.openTab(main, "Attendees");
        choose(attendees, "All");
        waitShows(attendees, shown);
        return attendees;
    }

    private static void choose(Activity screen, String name) {
        // The spinner's items are cursors, and the list's name is read from column 2. The first
        // entry with that name is selected.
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
        // Laying the screen out first makes the texts read match the current data.
        AppDriver.layout(screen);
        return AppDriver.texts(screen.getWindow().getDecorView());
    }

    // Waits until every given text is on the screen at once; the names joined together describe
    // the wait.
    private static void waitShows(Activity screen, String... names) {
        AppDriver.waitFor(String.join(", ", names), () -> texts(screen).containsAll(List.of(names)));
    }
}
