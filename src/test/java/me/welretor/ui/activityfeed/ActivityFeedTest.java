package me.welretor.ui.activityfeed;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.EncryptionSetupActivity;
import me.welretor.ui.onboarding.ConfigDownloadActivity;
import me.welretor.ui.onboarding.OfflineFileDownloadPermissionActivity;

/** The activity feed (J16 to J19), from the main screen's Activity tab against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class ActivityFeedTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void showsTheSeedPostsAndLoadsOlderOnes() {
        // a page and more of Dan's posts older than the seed's
        for (int i = 10; i < 30; i++) {
            server.server().put("ActivityGroups", new JsonParser().parse("{Type: 'Source', ActivityType: 'ItemCheckedIn', Activities: [{Id: 'n" + i
                    + "', Created: '2026-01-01T00:00:" + i + "Z', Type: 'ItemCheckedIn', Notes: 'Note " + i
                    + "', Source: {Id: '1004'}, Comments: [], Likes: [], Images: []}]}").getAsJsonObject());
        }
        RecyclerView list = openFeed().findViewById(R.id.recycler_view);
        AppDriver.waitFor("the feed", () -> list.getAdapter().getItemCount() >= 20);
        String first = seen(list);
        assertTrue(first.contains("Bob S.\nOpening Keynote\n"));
        assertTrue(first.contains("Great start to the #keynote!\n"));
        assertTrue(first.contains("Dan D.\n"));
        // the end of the list asked the server for the older posts
        AppDriver.waitFor("older posts", () -> list.getAdapter().getItemCount() == 22);
        assertTrue(seen(list).contains("Note 10\n"));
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
        Activity password = app.choosePassword(app.enterEmail(app.start()));
        app.enterPassword(password, "alice-pass");
        app.finished(password);
        app.finished(app.expect(EncryptionSetupActivity.class));
        app.finished(app.expect(ConfigDownloadActivity.class));
        app.submit(app.expect(OfflineFileDownloadPermissionActivity.class), R.id.offline_file_download_cancel);
        Activity main = app.expect(MainTabActivity.class);
        return Robolectric.buildActivity(ActivityFeedFragmentActivity.class, ActivityFeedFragmentActivity.newIntent(main)).setup().get();
    }

    /** The text the views show, one line each. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
