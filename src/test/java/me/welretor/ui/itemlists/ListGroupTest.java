/*
 * A Robolectric test that opens the Tracks tab and clicks the "Mobile track" row through its list.
 * It then checks that ItemsWithDescriptionFragmentActivity opens and shows the track's workshop
 * session.
 */
package me.welretor.ui.itemlists;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.ui.phone.ItemsWithDescriptionFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Tracks tab lists the lists of its list group; picking one shows that list's items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class ListGroupTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    // The server rule wraps the driver's rule, so the server is up for the whole test.
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void aTrackOfTheTracksTabShowsItsSessions() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity tracks = app.openTab(main, "Tracks");
        AppDriver.waitFor("the mobile track", () -> AppDriver.shows(tracks, "Mobile track"));

        View row = AppDriver.findText(tracks.getWindow().getDecorView(), "Mobile track");
        // findText returns the text view. The loop climbs to the list's direct child, the row,
        // which performItemClick needs together with its adapter position and id.
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        // opens returns the activity that the tracks screen started. Its class must match exactly,
        // not a subclass.
        Activity track = app.opens(tracks);
        assertEquals(ItemsWithDescriptionFragmentActivity.class, track.getClass());
        AppDriver.waitFor("the track's workshop", () -> AppDriver.shows(track, "Offline Maps Workshop"));
    }
}
