/*
 * A Robolectric test that opens search from the More tab's toolbar. It types a session name, then
 * text that matches nothing, and checks what root_container shows each time.
 */
package me.welretor.ui.itemlists;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The search in the more menu's toolbar finds the event's sessions, people and exhibitors by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class GlobalSearchTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void findsBySessionNameAndSaysWhenNothingMatches() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        AppDriver.clickText(main.findViewById(R.id.bottom_bar), main.getString(R.string.more));
        main.findViewById(R.id.search_icon).performClick();
        // Typing can only start once the fragment in root_container has become
        // GlobalSearchFragment.
        AppDriver.waitFor("the search screen",
                () -> main.getSupportFragmentManager().findFragmentById(R.id.root_container) instanceof GlobalSearchFragment);

        AppDriver.type(main, R.id.search_textInput, "Keynote");
        AppDriver.waitFor("the keynote found", () -> {
            AppDriver.layout(main);
            return AppDriver.texts(main.findViewById(R.id.root_container)).contains("Opening Keynote");
        });

        // Replacing the query with text that matches no session, person or exhibitor must swap the
        // results for the no-results message.
        AppDriver.type(main, R.id.search_textInput, "Nothing like this");
        // The message is read from resources, so the check compares against the app's own string.
        String none = main.getString(R.string.no_results_found_);
        AppDriver.waitFor("no result", () -> {
            AppDriver.layout(main);
            return AppDriver.texts(main.findViewById(R.id.root_container)).contains(none);
        });
    }
}
