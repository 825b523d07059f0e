/*
 * Robolectric tests that sign in through AppDriver and check that choosing a file starts
 * UrlFragmentActivity with a "url" extra ending in that file's path. One test taps a row of the
 * Files tab by its text. The other goes from a session's details to its full file list and clicks
 * the list item itself. Each test gets its own server rule and driver.
 */
package me.welretor.ui.itemlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.phone.UrlFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The TOPICINFO tab lists the topic's files; tapping one opens it in the app's web screen. So does
 * a session's file, from the list of all its files and links its details lead to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class FileListTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    // RuleChain puts the server rule outside the driver's rule, so the server starts before the
    // app is driven and stops only after the driver's rule is done.
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void tappingAFileOpensIt() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity files = app.openTab(main, "Files");
        AppDriver.waitFor("the event guide", () -> {
            // Layout runs inside the check, so each time the texts are read the container's views
            // are laid out as they stand then.
            AppDriver.layout(files);
            return AppDriver.texts(files.findViewById(R.id.root_container)).contains("Event guide");
        });

        AppDriver.clickText(files.findViewById(R.id.root_container), "Event guide");
        // Robolectric's getNextStartedActivity hands back the intent the tap started and takes it
        // off the queue, so it must follow the tap.
        Intent opened = shadowOf(files).getNextStartedActivity();
        assertEquals(UrlFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").endsWith("/files/event-guide.txt"));
    }

    @Test
    public void aSessionsFilesListFromItsDetailsAndOpen() {
        Activity details = app.openSession(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Opening Keynote");
        AppDriver.waitFor("the session's files", () -> AppDriver.shows(details, "Keynote slides"));
        // The "2" in the link text matches the two files checked below: the slides and the
        // recording.
        AppDriver.clickText(details.getWindow().getDecorView(), "View all 2 Files and links");
        Activity files = app.opens(details);
        AppDriver.waitFor("the file list", () -> AppDriver.shows(files, "Keynote slides"));
        assertTrue(AppDriver.shows(files, "Keynote recording"));

        View row = AppDriver.findText(files.getWindow().getDecorView(), "Keynote slides");
        // Climb from the text view to the list's direct child, the row, since performItemClick
        // needs that row view with its adapter position and id.
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        Intent opened = shadowOf(files).getNextStartedActivity();
        assertEquals(UrlFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").endsWith("/files/keynote-slides.txt"));
    }
}
