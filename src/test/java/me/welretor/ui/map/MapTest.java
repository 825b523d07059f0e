package me.welretor.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import me.welretor.AppDriver;
import me.welretor.AppStartTest;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.db.dao.DatabaseHelper;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.MapsActivity;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.sqlcipher.Cursor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Map tab: booths from the server, a booth focused from the location list, a route to another booth. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w540dp-h960dp", shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class MapTest {

    // Outer rule of the chain, so the server is up before the app driver starts and is torn down
    // after it.
    private final StandInServerRule server = new StandInServerRule();
    // The screen callback does nothing, so only the explicit screenshot calls below take pictures.
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void theMapTabFocusesABoothFromItsListAndRoutesToAnother() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity tab = app.openTab(main, "Map");
        // Waits on the local database rather than the screen, so both booths are stored before the
        // list is opened; the count reaches 2 only when both names are present.
        AppDriver.waitFor("the booths", () -> count("SELECT * FROM booth WHERE booth_name IN ('A12', 'B07')") == 2);

        shadowOf(tab).clickMenuItem(R.id.menu_maps_exhibitor_list);
        Activity list = app.opens(tab);
        row(list, "A12").performClick();
        Activity map = app.opens(list);
        assertEquals(MapsActivity.class, map.getClass());
        // the booth's panel slides up frame by frame, as a device draws them
        SlidingUpPanelLayout panel = map.findViewById(R.id.sliding_layout);
        // A frame the size of the configured 540x960 screen; each draw into it in the wait below
        // lets the panel move on, as frames do on a device.
        Bitmap frame = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        // Polls by drawing the whole window and stops once the panel reports COLLAPSED, which is
        // the state that shows the booth's info.
        AppDriver.waitFor("the booth's panel", () -> {
            map.getWindow().getDecorView().draw(new Canvas(frame));
            return panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
        });
        List<String> texts = AppDriver.texts(map.findViewById(R.id.booth_info_container));
        // The exhibitor name is checked against the joined text, so it may sit inside a longer
        // string; the list itself is the failure message.
        assertTrue(texts.toString(), texts.contains("A12") && texts.toString().contains("Acme Devices"));
        AppStartTest.screenshot(map);

        map.findViewById(R.id.maps_direction).performClick();
        map.findViewById(R.id.maps_booth_header_wayfinding_from).performClick();
        // Captures the request intent before app.opens takes the picker, so the same intent can be
        // handed back with the picker's result further down.
        Intent pick = shadowOf(map).peekNextStartedActivityForResult().intent;
        Activity picker = app.opens(map);
        row(picker, "B07").performClick();
        AppDriver.closes(picker);
        // The picker's result is not delivered to the map by itself here, so its code and intent
        // are passed to the map by hand; the map then starts the route screen.
        shadowOf(map).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Activity route = app.opens(map);
        assertEquals(WayfindingMapFragmentActivity.class, route.getClass());
        // The route is only accepted once both ends show: the picked start B07 and the focused
        // booth A12.
        AppDriver.waitFor("the route's ends", () -> AppDriver.shows(route, "B07") && AppDriver.shows(route, "A12"));
        AppStartTest.screenshot(route);
    }

    @Test
    public void theFloorPlanTilesAreFetchedAndCachedAndABoothsDetailsListItsSessionAndExhibitor() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity tab = app.openTab(main, "Map");
        shadowOf(tab).clickMenuItem(R.id.menu_maps_exhibitor_list);
        Activity list = app.opens(tab);
        row(list, "B07").performClick();
        Activity map = app.opens(list);
        // tiles from the URL the app's settings name: the whole floor at first, then the focused booth's part
        String tiles = String.format(map.getString(R.string.tile_location_url), "701", "8201");
        // Compares full URLs and ignores order, so other cached tiles may be present too; both the
        // whole-floor tile and the booth's tile must be stored.
        AppDriver.waitFor("the tiles in the cache", () -> cached().containsAll(List.of(tiles + "_0_0_0.png", tiles + "_4_1_0.png")));

        AppDriver.waitFor("the booth's panel", () -> AppDriver.texts(map.findViewById(R.id.booth_info_container)).contains("B07"));
        map.findViewById(R.id.maps_more_info).performClick();
        Activity details = app.opens(map);
        assertEquals(LocationDetailsActivity.class, details.getClass());
        AppDriver.waitFor("the booth's session", () -> AppDriver.shows(details, "Networking Lunch"));
        // The exhibitor only shows after this second button is tapped; the session shows first.
        details.findViewById(R.id.agenda_secondary_button).performClick();
        AppDriver.waitFor("the booth's exhibitor", () -> AppDriver.shows(details, "Globex Software"));
        AppStartTest.screenshot(details);
    }

    @Test
    public void aRouteGoesAroundAWallBetweenTwoBoothsAndNoneLeadsIntoAClosedRoom() {
        // Two 6x6 booths 50 apart on the same row, with a 5-wide, 100-tall wall between them that
        // spans every row either booth lies in.
        MapBooth from = booth(10, 40), to = booth(60, 40);
        List<PathFinder.Cell> path = new GridPathFinder().findPath(from, to, Arrays.asList(from, to, wall(35, 0, 5, 100)));
        assertTrue(path.size() > 0);
        boolean around = false;
        for (PathFinder.Cell cell : path) {
            // Every cell must avoid rows 33 to 41 unless it lies at column 102 or beyond, so no
            // step may cross the wall's band.
            assertTrue("through the wall", cell.getRow() < 33 || cell.getRow() >= 42 || cell.getColumn() >= 102);
            around |= cell.getColumn() >= 102;
        }
        // At least one cell must reach column 102 or beyond, so the path really goes around the
        // wall's end and is not just empty of crossings.
        assertTrue(around);

        // a room walled in on all four sides
        List<MapBooth> walls = Arrays.asList(from, wall(50, 30, 30, 2), wall(50, 70, 30, 2), wall(50, 30, 2, 42), wall(78, 30, 2, 42));
        assertEquals(0, new GridPathFinder().findPath(from, booth(62, 42), walls).size());
    }

    // A booth is a 6x6 rectangle whose top-left corner is at the given point.
    private static MapBooth booth(double left, double top) {
        return wall(left, top, 6, 6);
    }

    // Sets the rectangle fields directly, so the same type serves as both booth and obstacle.
    private static MapBooth wall(double left, double top, double width, double height) {
        MapBooth booth = new MapBooth();
        booth.left = left;
        booth.top = top;
        booth.width = width;
        booth.height = height;
        return booth;
    }

    /** The list row showing the text, once it shows. */
    private static View row(Activity screen, String text) {
        AppDriver.waitFor(text + " in the list", () -> AppDriver.shows(screen, text));
        // Takes the first TextView, depth first, whose text matches exactly; the wait above makes
        // sure one exists.
        View view = find(screen.getWindow().getDecorView(), text);
        // Climbs from the text to the nearest ancestor with a click listener, which is the row;
        // this relies on some ancestor having one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so styled text matches as well as a plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Because the instanceof check sits in the loop condition, a leaf view runs the loop zero
        // times and the method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The urls of the responses in the tile cache: OkHttp keeps each one's url first in its entry's ".0" file. */
    private static List<String> cached() {
        List<String> urls = new ArrayList<>();
        try {
            // Only the ".0" files are read; listFiles gives null when the tiles directory does not
            // exist yet, and that is treated as an empty cache.
            File[] entries = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "tiles").listFiles((dir, name) -> name.endsWith(".0"));
            for (File entry : entries != null ? entries : new File[0]) {
                // Per the method's comment, the URL is the first line of each entry file.
                urls.add(Files.readAllLines(entry.toPath()).get(0));
            }
        } catch (IOException e) {
            // Turns an I/O failure into a test failure, so callers inside wait lambdas need no
            // checked exception.
            throw new AssertionError(e);
        }
        return urls;
    }

    private static int count(String sql) {
        // The cursor is closed by try-with-resources; only its row count is used.
        try (Cursor cursor = DatabaseHelper.getInstance(ApplicationProvider.getApplicationContext()).getReadableDb().rawQuery(sql, null)) {
            return cursor.getCount();
        }
    }
}
