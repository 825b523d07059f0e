package me.welretor.ui.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.SendIntentInterceptorForUpdateFragmentActivity;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.services.CheckinUploaderService;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.ui.activityfeed.holders.FeedAdapter;
import me.welretor.ui.image.GalleryImageFragment;

/** The activity feed, the photo feed and the image gallery, from the main screen's tabs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class ActivityFeedTest {

    // This field has no @Rule of its own. It runs only through the chain below, which applies it
    // outside the app driver.
    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    // Forty posts are added with ids n10 to n49. The feed's total of 44 rows is those forty plus
    // the posts already there, and the badge adds none.
    @Test
    public void showsTheSeedPostsAndLoadsOlderOnes() {
        // two pages and more of Dan's posts, newer than the seed's
        for (int i = 10; i < 50; i++) {
            // The seconds field takes i directly. Keeping i between 10 and 49 gives two-digit,
            // valid times; for i = 10 the time ends in ":10Z".
            server.server().put("ActivityGroups", "{Type: 'Source', ActivityType: 'ItemCheckedIn', Activities: [{Id: 'n" + i
                    + "', Created: '2026-01-01T00:00:" + i + "Z', Type: 'ItemCheckedIn', Notes: 'Note " + i
                    + "', Source: {Id: '1004'}, Comments: [], Likes: [], Images: []}]}");
        }
        // and a badge of carol's, a kind the feed doesn't show: it takes no row, and no post shows twice
        server.server().put("ActivityGroups", "{Type: 'Source', ActivityType: 'BadgeAwarded', Activities: [{Id: 'b1', Created: '2030-06-11T00:00:00Z',"
                + " Type: 'BadgeAwarded', Source: {Id: '1003'}, Comments: [], Likes: [], Images: []}]}");
        RecyclerView list = openFeed().findViewById(R.id.recycler_view);
        // Waits until at least 19 rows are loaded before the first read of the list.
        AppDriver.waitFor("the feed", () -> list.getAdapter().getItemCount() >= 19);
        assertTrue(seen(list).contains("Dan D.\n"));
        // the end of the list, scrolled to, asks the server for the older posts, a page and then a third with the seed's
        AppDriver.waitFor("older posts", () -> {
            // Each poll scrolls to the last row, which lets the feed ask for the next page, until
            // the row count reaches 44.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 44;
        });
        String all = seen(list);
        assertTrue(all.contains("Note 10\n"));
        assertTrue(all.contains("Bob S.\nOpening Keynote\n"));
        assertTrue(all.contains("Great start to the #keynote!\n"));
        // Counting distinct activity ids across every loaded page shows that no post appears
        // twice, even with the pages merged.
        assertEquals(44, ((FeedAdapter) list.getAdapter()).getCurrentList().stream().map(Activity2::getActivityId).distinct().count());
    }

    @Test
    public void likesCommentsAndDeletesTheComment() {
        Activity feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.recycler_view);
        card(list, "Great start").findViewById(R.id.likeButton).performClick();
        // like("501") is null until the first like reaches the server. The unlike keeps the row
        // and only sets IsDisabled, which the next wait checks.
        AppDriver.waitFor("the like", () -> like("501") != null && !like("501").get("IsDisabled").getAsBoolean());
        card(list, "Great start").findViewById(R.id.likeButton).performClick();
        AppDriver.waitFor("the unlike", () -> like("501").get("IsDisabled").getAsBoolean());

        // The comment is typed into the inline box on the feed itself. comment() then matches the
        // server row whose Comments field equals the text exactly.
        card(list, "Great start").findViewById(R.id.writeComment).performClick();
        AppDriver.type(feed, R.id.inline_text, "Nice talk");
        AppDriver.click(feed, R.id.postCommentButton);
        AppDriver.waitFor("the comment", () -> comment("501", "Nice talk") != null);

        // the post's screen lists the comments; the comment's options delete it
        card(list, "Nice talk").findViewById(R.id.comments).performClick();
        // opens(feed) returns the activity that the feed started when its comments were tapped.
        Activity post = app.opens(feed);
        ListView comments = post.findViewById(R.id.checkin_details_listview);
        AppDriver.waitFor("the comments", () -> {
            // Selecting the last row on each poll brings the newest comment into the laid-out
            // children, whose texts are the only ones read.
            comments.setSelection(comments.getCount() - 1);
            return texts(comments).contains("Nice talk");
        });
        // someone else's comment offers View profile, Reply and Copy, nothing that deletes it
        ListView others = options(comments, "Slides please!");
        // A comment by another user has three options, with Copy as the third one, at index 2.
        assertEquals(3, others.getCount());
        assertEquals("Copy", others.getAdapter().getItem(2));
        // Dismissing the dialog makes isShowing false, so the next options() call waits for the
        // new dialog and does not return this one.
        ShadowDialog.getLatestDialog().dismiss();
        // one's own comment offers Delete
        ListView options = options(comments, "Nice talk");
        assertEquals("Delete", options.getAdapter().getItem(3));
        // Position 3 and id 3 select the Delete entry checked on the line above.
        options.performItemClick(null, 3, 3);
        AppDriver.waitFor("the comment deleted", () -> comment("501", "Nice talk") == null);
    }

    /** Taps the comment's name and returns its options. */
    private static ListView options(ListView comments, String comment) {
        // Only rows that are laid out are searched. Every visible row whose text contains the
        // comment gets its subtitle clicked.
        for (int i = 0; i < comments.getChildCount(); i++) {
            if (texts(comments.getChildAt(i)).contains(comment)) {
                comments.getChildAt(i).findViewById(R.id.activity_info_subtitle).performClick();
            }
        }
        AppDriver.waitFor("the options", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The latest dialog must be an AlertDialog built with a list, otherwise the cast fails the
        // test.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void aLikeMadeOfflineGoesOutOnceOnline() {
        RecyclerView list = openFeed().findViewById(R.id.recycler_view);
        ConnectivityManager connectivity = (ConnectivityManager)
                ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored after the like is made
        // offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network info, the app sees no connection when the like is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        card(list, "Great start").findViewById(R.id.likeButton).performClick();
        // The button turns activated on screen, while the line after it shows that the server has
        // no like yet.
        AppDriver.waitFor("the like shown", () -> card(list, "Great start").findViewById(R.id.likeButton).isActivated());
        assertNull(like("501"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network info is followed by AppDriver.online() before the wait for the
        // like to reach the server.
        AppDriver.online();
        AppDriver.waitFor("the like sent", () -> like("501") != null);
    }

    @Test
    public void flagsAndMutesAPostAndDeletesOwnPost() {
        Activity feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.recycler_view);
        card(list, "Great start").findViewById(R.id.comments).performClick();
        Activity post = app.opens(feed);
        // Flag and block both ask for confirmation, which confirm() accepts with the dialog's
        // positive button.
        shadowOf(post).clickMenuItem(R.id.menu_flag_action);
        confirm();
        AppDriver.waitFor("the flag", () -> !server.server().rows("Flags").isEmpty());
        shadowOf(post).clickMenuItem(R.id.menu_block_user_action);
        confirm();
        AppDriver.waitFor("the block", () -> !server.server().rows("Blocks").isEmpty());
        // The block row records user 1002 as the blocked user.
        assertEquals("1002", server.server().rows("Blocks").get(0).get("BlockedUserId").getAsString());

        // This post, 503, belongs to the signed-in user, so its screen offers the delete menu
        // item.
        card(list, "Booth A12").findViewById(R.id.comments).performClick();
        Activity own = app.opens(feed);
        shadowOf(own).clickMenuItem(R.id.menu_delete);
        confirm();
        AppDriver.closes(own);
        // The server keeps the deleted post's row and only marks it IsDeleted; activity("503")
        // still finds it.
        assertTrue(activity("503").get("IsDeleted").getAsBoolean());
    }

    @Test
    public void opensTheHashtagFeedAndSuggestsMentionsAndHashtags() {
        Activity feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.recycler_view);
        TextView status = card(list, "Great start").findViewById(R.id.status);
        ((Spanned) status.getText()).getSpans(0, status.length(), ClickableSpan.class)[0].onClick(status);
        RecyclerView tagged = app.opens(feed).findViewById(R.id.recycler_view);
        card(tagged, "Great start to the #keynote!");
        assertFalse(seen(tagged).contains("Booth A12"));

        card(list, "Booth A12").findViewById(R.id.writeComment).performClick();
        EditText comment = feed.findViewById(R.id.inline_text);
        RecyclerView suggestions = feed.findViewById(R.id.suggestion_list);
        // Picking a suggestion completes the partial word: "@Bob" becomes "@Bob Speaker " and
        // "#ke" becomes "#keynote ", which gives the text checked below.
        pick(comment, "Thanks @Bob", suggestions, "Bob Speaker");
        pick(comment, "at the #ke", suggestions, "#keynote");
        AppDriver.click(feed, R.id.postCommentButton);
        String text = "Thanks @Bob Speaker at the #keynote ";
        AppDriver.waitFor("the comment", () -> comment("503", text) != null);
        // MetadataTags follow the order of the text: first the mention, with user id 1002, then
        // the hashtag, as its word without the #.
        JsonArray tags = comment("503", text).getAsJsonArray("MetadataTags");
        assertEquals("1002", tags.get(0).getAsJsonObject().get("Value").getAsString());
        assertEquals("keynote", tags.get(1).getAsJsonObject().get("Value").getAsString());
    }

    @Test
    public void opensTheHashtagFeedFromAPostWrittenInTheApp() throws ReflectiveOperationException {
        MainTabActivity main = app.toMainScreen("dan@example.com", "dan-pass");
        // Waiting for a seeded card makes sure the feed has loaded before the post is written.
        card(app.openTab(main, "Activity").findViewById(R.id.recycler_view), "Great start");
        // back on the Activity tab, a post written in the app is the first card in view after a pull to refresh
        RecyclerView list = post(main, "More beacons at the #expo");
        SwipeRefreshLayout layout = main.findViewById(R.id.activity_feed_swipe_refresh);
        // A 600-pixel downward drag from the top of the layout starts the pull-to-refresh.
        drag(layout, 100, 100, 100, 700);
        assertTrue(layout.isRefreshing());
        // the spinner's animation ends, as a device reports it to the view (Robolectric's view animations do not)
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // The child at index 1 is the view whose animation end the refresh waits for; calling
        // onAnimationEnd on it lets the refresh go on.
        animationEnd.invoke(layout.getChildAt(1));
        AppDriver.waitFor("the post on top", () -> onTop(list, "More beacons at the #expo"));
        // and after the periodic refresh
        RecyclerView later = post(main, "Beacon workshop at noon");
        // Moving the main looper 45 seconds ahead lets the feed's periodic refresh run without a
        // pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        AppDriver.waitFor("the post on top", () -> onTop(later, "Beacon workshop at noon"));
        // the post on dan's profile: its hashtag tapped opens the hashtag's feed
        Activity profile = app.openTab(main, "Profile");
        AppDriver.waitFor("the profile", () -> AppDriver.shows(profile, "Activity"));
        // Tapping the profile's Activity text shows the user's own posts, where the new post with
        // its hashtag is found.
        AppDriver.clickText(profile.getWindow().getDecorView(), "Activity");
        AppDriver.waitFor("the post", () -> AppDriver.shows(profile, "More beacons at the #expo"));
        TextView status = (TextView) AppDriver.findText(profile.getWindow().getDecorView(), "More beacons at the #expo");
        ((Spanned) status.getText()).getSpans(0, status.length(), ClickableSpan.class)[0].onClick(status);
        RecyclerView tagged = app.opens(profile).findViewById(R.id.recycler_view);
        card(tagged, "Booth A12 has the best beacons at the #expo");
        assertFalse(seen(tagged).contains("Great start"));
    }

    /** Writes the post on the Post tab; returns the Activity tab's list. */
    private RecyclerView post(MainTabActivity main, String text) {
        Activity update = app.openTab(main, "Post");
        AppDriver.waitFor("the post screen", () -> update.findViewById(R.id.update_text) != null);
        AppDriver.type(update, R.id.update_text, text);
        shadowOf(update).clickMenuItem(R.id.menu_update_post);
        // closes waits for the post screen to finish. Reopening the Activity tab then returns that
        // tab's current list.
        AppDriver.closes(update);
        return app.openTab(main, "Activity").findViewById(R.id.recycler_view);
    }

    /** Whether the list is at its start and its first card shows the text. */
    private static boolean onTop(RecyclerView list, String text) {
        // canScrollVertically(-1) being false means there is no content above, so the first child
        // is the first card of the list.
        return !list.canScrollVertically(-1) && list.getChildCount() > 0 && texts(list.getChildAt(0)).contains(text);
    }

    /** Types the text into the comment as a keyboard does and picks the suggestion that shows. */
    private static void pick(EditText comment, String typed, RecyclerView suggestions, String suggestion) {
        // Appending one character at a time fires the text watchers on each keystroke, as typing
        // does; setText would not do that.
        for (char c : typed.toCharArray()) {
            comment.getText().append(c);
        }
        AppDriver.waitFor("the suggestion " + suggestion, () -> texts(suggestions).contains(suggestion));
        // Clicks every laid-out suggestion whose text contains the wanted one.
        for (int i = 0; i < suggestions.getChildCount(); i++) {
            if (texts(suggestions.getChildAt(i)).contains(suggestion)) {
                suggestions.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void showsThePhotoFeedAndPostsFromIt() {
        Activity photos = app.openTab(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Photos");
        GridView grid = photos.findViewById(R.id.base_list_list);
        // The photo feed starts with exactly one photo before anything is posted.
        AppDriver.waitFor("the seed's photo", () -> grid.getCount() == 1);
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        Activity post = app.opens(photos);
        AppDriver.waitFor("the post", () -> texts(post.findViewById(R.id.checkin_details_listview)).contains("Booth A12 has the best beacons at the #expo"));
        // its photo opens full screen
        post.findViewById(R.id.activity_info_image).performClick();
        FragmentActivity photo = (FragmentActivity) app.opens(post);
        AppDriver.waitFor("the photo", () -> photo.getSupportFragmentManager().getFragments().stream()
                .anyMatch(shown -> shown instanceof GalleryImageFragment && ((ImageView) shown.getView()).getDrawable() != null));

        photos.findViewById(R.id.photo_feed_add_photo).performClick();
        Activity update = app.opens(photos);
        AppDriver.waitFor("the post screen", () -> update.findViewById(R.id.update_text) != null);
        // an empty post is refused
        shadowOf(update).clickMenuItem(R.id.menu_update_post);
        // The toast shows that the empty post was refused, and the screen stays open for the next
        // steps.
        assertEquals(update.getString(R.string.nothing_to_post), ShadowToast.getTextOfLatestToast());
        // a picture from the gallery, cropped, goes with the post
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        update.findViewById(R.id.update_add_photo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent gallery = shadowOf(update).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The picture file is handed back as the picker's result, which starts the crop screen.
        shadowOf(update).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(update))));
        Activity crop = app.opens(update);
        AppDriver.waitFor("the picture", () -> ((ImageView) crop.findViewById(R.id.crop_image_view)).getDrawable() != null);
        shadowOf(crop).clickMenuItem(R.id.crop_done_menu_item);
        AppDriver.returns(crop, update);
        // After cropping, the post screen shows the picture container, so the picture goes with
        // the post.
        assertTrue(update.findViewById(R.id.update_picture_container).isShown());

        AppDriver.type(update, R.id.update_text, "Hello from the expo floor");
        shadowOf(update).clickMenuItem(R.id.menu_update_post);
        AppDriver.closes(update);
        assertNotNull(posted("Hello from the expo floor"));
        // the photo is uploaded to the new post by the job the app scheduled
        AppDriver.waitFor("the photo", () -> posted("Hello from the expo floor").getAsJsonArray("Images").size() == 1);
        assertEquals(update.getString(R.string.photo_uploaded), ShadowToast.getTextOfLatestToast());
        // and the job has ended, so the scheduler holds the device awake no longer
        assertFalse(JobSchedulerStandIn.running(CheckinUploaderService.class));
    }

    @Test
    public void swipesAProductsImagesInTheGallery() {
        Activity exhibitors = app.openTab(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Exhibitors");
        AppDriver.waitFor("the exhibitors", () -> AppDriver.shows(exhibitors, "Acme Devices"));
        tapText(exhibitors, "Acme Devices");
        Activity details = app.opens(exhibitors);
        AppDriver.waitFor("the products", () -> AppDriver.shows(details, "Acme Beacon Kit"));
        tapText(details, "Acme Beacon Kit");
        Activity product = app.opens(details);
        AppDriver.waitFor("the first of two images", () -> AppDriver.shows(product, "1 of 2")
                && ((ImageView) product.findViewById(R.id.imageview_details)).getDrawable() != null);
        // a tap on the image opens the gallery at it, a swipe shows the next one
        drag(product.findViewById(R.id.imageview_details), 100, 100, 100, 100);
        Activity gallery = app.opens(product);
        AppDriver.waitFor("the gallery", () -> AppDriver.shows(gallery, "1 of 2"));
        ViewPager pager = gallery.findViewById(R.id.image_gallery_view_pager);
        // A drag 300 pixels to the left, from x 400 to x 100, swipes the pager to the second
        // image.
        drag(pager, 400, 100, 100, 100);
        AppDriver.waitFor("the second image", () -> AppDriver.shows(gallery, "2 of 2") && pager.getCurrentItem() == 1
                && ((ImageView) pager.getChildAt(1).findViewById(R.id.imageview_details)).getDrawable() != null);

        // a product without images shows the default image and no count
        tapText(exhibitors, "Globex Software");
        Activity globex = app.opens(exhibitors);
        AppDriver.waitFor("the product", () -> AppDriver.shows(globex, "Globex Sync SDK"));
        tapText(globex, "Globex Sync SDK");
        Activity none = app.opens(globex);
        AppDriver.waitFor("no image", () -> AppDriver.shows(none, "Offline sync for mobile apps."));
        assertTrue(none.findViewById(R.id.product_card_details_pager_default_image).isShown());
        assertFalse(none.findViewById(R.id.product_card_details_page_counter).isShown());
        // Without images no image view is inflated at all, so findViewById returns null.
        assertNull(none.findViewById(R.id.imageview_details));
    }

    /** Taps the row or card showing the text. */
    private static void tapText(Activity screen, String text) {
        AppDriver.layout(screen);
        View view = AppDriver.findText(screen.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof AdapterView) && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** A finger put down on the view at one point, moved to another and lifted: a tap when they are the same. */
    private static void drag(View view, int fromX, int fromY, int toX, int toY) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** A picture in the device's gallery. */
    private static File picture(Context context) {
        File picture = new File(context.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return picture;
    }

    @Test
    public void sharesNeitherToTwitterNorToLinkedInWhichCannotBeHad() {
        // dan has not linked LinkedIn
        Activity photos = app.openTab(app.toMainScreen("dan@example.com", "dan-pass"), "Photos");
        photos.findViewById(R.id.photo_feed_add_photo).performClick();
        Activity update = app.opens(photos);
        AppDriver.waitFor("the post screen", () -> update.findViewById(R.id.update_text) != null);
        // the post screen keeps Twitter's share hidden, whatever the event's social networks say
        assertEquals(View.GONE, update.findViewById(R.id.update_twitter).getVisibility());
        // LinkedIn's sign-in page (its stand-in's) is asked for, and the user goes back
        ImageButton linkedIn = update.findViewById(R.id.update_linkedin);
        linkedIn.performClick();
        Activity signIn = app.opens(update);
        WebView page = signIn.findViewById(R.id.webOAuthView);
        // The sign-in screen loaded the authorization URL, which is checked only by this path
        // fragment.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/linkedin/oauth/v2/authorization?"));
        signIn.onBackPressed();
        AppDriver.returns(signIn, update);
        // the LinkedIn share stays off; the post goes to the feed alone
        assertEquals(R.drawable.linkedin_selector, shadowOf(linkedIn.getDrawable()).getCreatedFromResId());
        AppDriver.type(update, R.id.update_text, "Not on LinkedIn");
        shadowOf(update).clickMenuItem(R.id.menu_update_post);
        AppDriver.closes(update);
        assertNotNull(posted("Not on LinkedIn"));
    }

    @Test
    public void postsTextSharedFromAnotherApp() {
        app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared from the browser");
        Context context = ApplicationProvider.getApplicationContext();
        // Resolves which of the app's activities handles a text/plain ACTION_SEND and targets it
        // explicitly, as the system would on a share.
        share.setComponent(context.getPackageManager().resolveActivity(share, 0).getComponentInfo().getComponentName());
        Activity interceptor = Robolectric.buildActivity(SendIntentInterceptorForUpdateFragmentActivity.class, share).setup().get();
        Activity update = app.opens(interceptor);
        AppDriver.waitFor("the post screen", () -> update.findViewById(R.id.update_text) != null);
        // The shared text fills the post field, so posting needs no typing.
        assertEquals("Shared from the browser", ((TextView) update.findViewById(R.id.update_text)).getText().toString());
        shadowOf(update).clickMenuItem(R.id.menu_update_post);
        AppDriver.closes(update);
        assertNotNull(posted("Shared from the browser"));
    }

    /** The post with these notes in the server's store, or null. */
    private JsonObject posted(String notes) {
        for (JsonObject group : server.server().rows("ActivityGroups")) {
            JsonObject activity = group.getAsJsonArray("Activities").get(0).getAsJsonObject();
            if (notes.equals(activity.get("Notes").getAsString())) {
                return activity;
            }
        }
        return null;
    }

    // Waits for a dialog that is showing, then presses its positive button.
    private static void confirm() {
        AppDriver.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Scrolls to the card showing the text. */
    private static View card(RecyclerView list, String text) {
        View[] card = new View[1];
        int[] position = {0};
        AppDriver.waitFor("the card of " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    card[0] = list.getChildAt(i);
                    return true;
                }
            }
            list.scrollToPosition(position[0]++ % Math.max(1, list.getAdapter().getItemCount()));
            return false;
        });
        return card[0];
    }

    /** The activity (post) as the server's store holds it. */
    private JsonObject activity(String id) {
        for (JsonObject group : server.server().rows("ActivityGroups")) {
            JsonObject activity = group.getAsJsonArray("Activities").get(0).getAsJsonObject();
            if (id.equals(activity.get("Id").getAsString())) {
                return activity;
            }
        }
        return null;
    }

    // Finds the like made by UserId 1001.
    private JsonObject like(String id) {
        return find(activity(id).getAsJsonArray("Likes"), "UserId", "1001");
    }

    private JsonObject comment(String id, String text) {
        return find(activity(id).getAsJsonArray("Comments"), "Comments", text);
    }

    // Returns the first row whose key equals the value as a string, or null.
    private static JsonObject find(JsonArray rows, String key, String value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.get(i).getAsJsonObject().get(key).getAsString())) {
                return rows.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    /** Scrolls through the list; what its cards showed. */
    private static String seen(RecyclerView list) {
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppDriver.waitFor("the list", () -> true);
            seen.append(texts(list));
        }
        return seen.toString();
    }

    private Activity openFeed() {
        return app.openTab(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Activity");
    }

    /** The text the views show, one line each. */
    static String texts(View view) {
        return String.join("\n", AppDriver.texts(view)) + "\n";
    }
}
