package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import me.welretor.activity.MainTabActivity;
import me.welretor.db.dao.DatabaseHelper;
import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The start command: from the manifest's launcher, sign in as alice, take the event and reach the
 * main screen, printing each screen on the way and saving a screenshot of it
 * (<build dir>/screenshots/<screen>.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class AppStartTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(AppStartTest::screenshot);
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void signsInChoosesTheEventAndReachesTheMainScreen() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        // Reaching the main screen finishes the screen held by app.flow.
        assertTrue(app.flow.get().isFinishing());

        // the bar holds the event's first tabs and "More"; the first tab, the agenda, shows
        assertEquals(List.of("Agenda", "Speakers", "Exhibitors", "Activity", "More"), AppDriver.texts(main.findViewById(R.id.bottom_bar)));
        // The agenda's sessions load asynchronously, so this waits for them instead of checking
        // once.
        AppDriver.waitFor("the agenda's sessions", () -> AppDriver.texts(main.findViewById(R.id.root_container)).contains("Opening Keynote"));
        screenshot(main);

        // the event's data, as the app's own database helper reads it
        Context context = ApplicationProvider.getApplicationContext();
        // 701 is the seeded event's id, the same one EventListTest reads from the event list.
        assertEquals("701", SessionHolder.getInstance(context).getSession().getId());
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDb();
        assertTrue(count(db, "SELECT * FROM items WHERE name = 'Opening Keynote'") > 0);
        assertTrue(count(db, "SELECT * FROM user WHERE user_id = '1001' AND first_name = 'Alice'") > 0);
        // the default feed's activities stay marked as shown on it
        assertTrue(count(db, "SELECT * FROM activity WHERE shown_on_default_activity_feed = 1") > 0);
    }

    // Number of rows the query matches, 0 when none. The cursor is closed even if getCount throws.
    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            return cursor.getCount();
        }
    }

    /** Prints the screen's name and saves its screenshot. */
    public static void screenshot(Activity screen) {
        String name = screen.getClass().getSimpleName();
        System.out.println("screen: " + name);
        // Lay out first, so the views have sizes before they are drawn.
        AppDriver.layout(screen);
        View root = screen.getWindow().getDecorView();
        // The decor view is drawn into a fixed 540×960 ARGB bitmap, and whatever lies beyond that
        // is cut off.
        Bitmap bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // robolectric.properties lies in <build dir>/test-classes
        File dir = new File(new File(ClassLoader.getSystemResource("robolectric.properties").getPath())
                .getParentFile().getParentFile(), "screenshots");
        dir.mkdirs();
        // One file per screen class, so a later screenshot of the same screen overwrites the
        // earlier one.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Turns the checked exception into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
