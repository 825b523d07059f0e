/*
 * Exercises the exhibitor and sponsor screens end to end against a server run by a JUnit rule,
 * checking sorting, filtering, details, mailed collateral, information requests and a message to a
 * sponsor. exhibitors() signs in and waits for the two-row list, and the details helper builds on
 * it to open the first exhibitor and wait for its collateral, product and staff. Lists and sheets
 * fill their rows only once laid out, so the helpers measure and lay out windows at a fixed size
 * before reading or clicking. click searches the view tree depth-first and taps the first list row
 * or clickable view whose texts contain the target.
 */
package me.welretor.ui.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import me.welretor.AppDriver;
import me.welretor.AppStartTest;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.db.dao.ProductDao;
import me.welretor.kcwmh.walmartevents.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * From the Exhibitors tab: the list, its sort and filter, an exhibitor's details with
 * collateral, products and booth staff, a product's details, collateral mailed and information
 * requested.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class ExhibitorsTest {

    // The server rule is outermost in the chain, so it starts before the app driver and stops
    // after it.
    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    private Activity exhibitors() {
        Activity screen = app.openTab(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Exhibitors");
        // The null check comes first because the list view exists only after the tab's content
        // loads; two rows is the full set the server holds.
        AppDriver.waitFor("the exhibitors", () -> screen.findViewById(R.id.base_list_list) != null
                && ((ListView) screen.findViewById(R.id.base_list_list)).getCount() == 2);
        // Laying out makes the list build its rows, which shown() and the click helpers read.
        AppDriver.layout(screen);
        return screen;
    }

    private static List<String> shown(Activity screen) {
        // Lays out on every call so the texts follow the list's current order after a sort or
        // filter.
        AppDriver.layout(screen);
        return AppDriver.texts(screen.findViewById(R.id.base_list_list));
    }

    /** Picks the option of the menu item's sheet and closes the sheet. */
    private static void choose(Activity screen, int menuItem, String option) {
        shadowOf(screen).clickMenuItem(menuItem);
        // Idling the main looper runs the menu's work so the sheet is showing before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickText(sheet.getWindow().getDecorView(), option);
        // Closing the sheet applies the choice; the idle after it lets the list refresh before the
        // next check.
        sheet.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the window out and clicks the row (or grid entry) that shows the text. */
    private static void clickText(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 540, root.getMeasuredHeight());
        // On failure the message lists every text found, to show what the window held instead.
        assertTrue(text + " in " + AppDriver.texts(root), click(root, text));
    }

    private static boolean click(View view, String text) {
        // A list row is matched before its own listeners, so rows are clicked through the list's
        // item listener with their position and id.
        if (view.getParent() instanceof AdapterView && AppDriver.texts(view).contains(text)) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            // The result is the list's own answer, and the search stops here whatever it is.
            return list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        if (view.hasOnClickListeners() && AppDriver.texts(view).contains(text)) {
            return view.performClick();
        }
        // Pre-order depth-first search means the outermost matching row or clickable view wins
        // over its descendants.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens Acme Devices from the list and waits for its collateral, products and staff. */
    private Activity acme(Activity list) {
        clickText(list.getWindow().getDecorView(), "Acme Devices");
        Activity details = app.opens(list);
        // Each poll lays the details out again, since products, staff and collateral may arrive in
        // separate loads.
        AppDriver.waitFor("the exhibitor's details", () -> {
            AppDriver.layout(details);
            List<String> texts = AppDriver.texts(details.getWindow().getDecorView());
            return texts.contains("Acme Beacon Kit") && texts.contains("Carol Exhibitor")
                    && texts.contains("Acme product sheet (TXT)");
        });
        return details;
    }

    @Test
    public void sortsFiltersAndShowsAnExhibitor() {
        // a product the platform sends with no images
        server.server().put("Products", "{ProductID: '9203', ExhibitorID: '9001', Name: 'Acme Mounting Kit', Description: 'Brackets.'}");
        Activity list = exhibitors();
        // The default order is ascending by name.
        assertTrue(shown(list).indexOf("Acme Devices") < shown(list).indexOf("Globex Software"));
        // The sort option is picked by its string resource.
        choose(list, R.id.sortBy, list.getString(R.string.Name_Z_A));
        AppDriver.waitFor("Z to A", () -> shown(list).indexOf("Globex Software") < shown(list).indexOf("Acme Devices"));

        // a filter that leaves no exhibitor: nothing is bookmarked yet
        choose(list, R.id.filter, list.getString(R.string.Bookmarked));
        ListView rows = list.findViewById(R.id.base_list_list);
        // Nothing is bookmarked yet, so the Bookmarked filter empties the list.
        AppDriver.waitFor("no exhibitor", () -> rows.getCount() == 0);
        AppDriver.layout(list);
        // The empty list shows the no-exhibitors message inside the root container.
        assertTrue(AppDriver.texts(list.findViewById(R.id.root_container)).contains(list.getString(R.string.No_Exhibitors_Found)));
        // Resetting the filter brings back both rows.
        AppDriver.click(list, R.id.resetFilterSelection);
        AppDriver.waitFor("all exhibitors", () -> rows.getCount() == 2);

        Activity details = acme(list);
        // The products are stored locally under item 2201, and the first one read back is the
        // product the details wait for.
        assertEquals("Acme Beacon Kit", new ProductDao("2201").getProducts().get(0).getName());
        AppDriver.waitFor("the product with no images", () -> AppDriver.shows(details, "Acme Mounting Kit"));
    }

    @Test
    public void mailsCollateralAndRequestsInformation() {
        Activity details = acme(exhibitors());
        clickText(details.getWindow().getDecorView(), "Acme product sheet (TXT)");
        // Tapping the collateral opens a share sheet; idling shows it before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Email to " + AppDriver.EMAIL);
        AppDriver.waitFor("the collateral mail", () -> !server.server().sentMail(AppDriver.EMAIL).isEmpty());
        // The mailed body ends with the collateral's file name.
        assertTrue(server.server().sentMail(AppDriver.EMAIL).get(0).endsWith("acme-sheet.txt"));

        AppDriver.click(details, R.id.exhibitor_profile_card_request_information_button);
        // The request stores exactly one Leads row on the server, keyed by the exhibitor's item
        // id.
        AppDriver.waitFor("the information request", () -> server.server().rows("Leads").size() == 1);
        assertEquals("2201", server.server().rows("Leads").get(0).get("ItemId").getAsString());

        // The product's details, and information on it
        clickText(details.getWindow().getDecorView(), "Acme Beacon Kit");
        Activity product = app.opens(details);
        AppDriver.waitFor("the product", () -> {
            AppDriver.layout(product);
            return AppDriver.texts(product.getWindow().getDecorView()).contains("Five beacons and a gateway.");
        });
        clickText(product.getWindow().getDecorView(), product.getString(R.string.request_more_information));
        // A product's request stores a lead whose text names the product.
        AppDriver.waitFor("the product request", () -> server.server().rows("Leads").toString().contains("Acme Beacon Kit"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void writesToASponsorFromItsDetails() {
        Activity sponsors = app.openTab(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Sponsors");
        AppDriver.waitFor("the sponsors", () -> AppDriver.shows(sponsors, "Umbrella Labs"));
        clickText(sponsors.getWindow().getDecorView(), "Umbrella Labs");
        Activity details = app.opens(sponsors);
        String write = details.getString(R.string.request_meeting);
        AppDriver.waitFor("the sponsor's details", () -> AppDriver.shows(details, write));
        AppStartTest.screenshot(details);
        clickText(details.getWindow().getDecorView(), write);
        Activity form = app.opens(details);
        AppDriver.waitFor("the message form", () -> AppDriver.shows(form, "Umbrella Labs"));
        AppStartTest.screenshot(form);
        AppDriver.type(form, R.id.send_message_fragment_message, "Do you sponsor student tickets?");
        // The send menu item mails the message to the sponsor's staff, whose mailbox is checked
        // next.
        shadowOf(form).clickMenuItem(R.id.menu_send);
        AppDriver.waitFor("the message mailed to the sponsor's staff", () -> server.server().sentMail("bob@example.com").stream()
                .anyMatch(body -> body.contains("Do you sponsor student tickets?")));
    }
}
