package me.welretor.ibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.cache.CacheManager;
import me.welretor.kcwmh.walmartevents.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A show-up (ShowupAndShowItemActionActivity) from a dd://showup link: it checks the user in and
 * opens the session. The beacon notifications that would also bring one are off in this build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class ShowupTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void aShowUpLinkInASessionsDescriptionChecksTheUserIn() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity details = app.openSession(main, "Open Hack Lab");
        // the details show once the session has loaded
        AppDriver.waitFor("the description", () -> details.findViewById(R.id.collapsable_about_web_card_web_view) != null
                && shadowOf((WebView) details.findViewById(R.id.collapsable_about_web_card_web_view)).getLastLoadDataWithBaseURL() != null);
        WebView page = details.findViewById(R.id.collapsable_about_web_card_web_view);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<a href=\"dd://showup/2006\">Check in</a>"));

        // the web view hands the tapped link to its client
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "dd://showup/2006");
        Activity showup = app.opens(details);
        assertEquals(ShowupAndShowItemActionActivity.class, showup.getClass());
        // The show-up screen finishes itself once it has started the session screen, which the
        // next opens call picks up.
        assertTrue(showup.isFinishing());
        Activity session = app.opens(showup);
        AppDriver.waitFor("the session", () -> AppDriver.shows(session, "Open Hack Lab"));
        AppDriver.waitFor("the show-up on the server", () -> server.server().rows("ShowUps").stream()
                .anyMatch(showUp -> showUp.get("Id").getAsString().equals("1001-2006")));
        AppDriver.waitFor("the check-in kept", () -> CacheManager.getInstance().isCheckedIn("2006"));
    }
}
