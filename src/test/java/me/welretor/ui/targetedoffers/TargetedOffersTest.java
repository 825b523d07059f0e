package me.welretor.ui.targetedoffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.Supplier;

/** The Offers tab lists the targeted offers; redeeming one mails its collateral. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class TargetedOffersTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void listsTheOffersAndRedeemsOne() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        // Kept before the tab opens, because afterwards app.screen is the offers screen's
        // controller, the one paused and stopped below.
        ActivityController<? extends Activity> mainScreen = app.screen;
        Activity offers = app.openTab(main, "Offers");
        RecyclerView list = offers.findViewById(R.id.targetedOfferList);
        // The offers load from the server, and two items in the adapter mean they have arrived.
        AppDriver.waitFor("the offers", () -> list.getAdapter().getItemCount() == 2);
        AppDriver.layout(offers);
        List<String> shown = AppDriver.texts(list);
        assertTrue(shown.toString(), shown.contains("20% off the Beacon Kit"));
        assertTrue(shown.contains("Acme Devices"));

        // Taps the redeem control by its label, the collateral-offer string.
        AppDriver.clickText(list, offers.getString(R.string.collateral_offer));
        // The test waits until both the redemption row and the mail to the user are there; 9301 is
        // the offer redeemed.
        AppDriver.waitFor("the redemption", () -> server.server().rows("Redemptions").size() == 1
                && server.server().sentMail(AppDriver.EMAIL).size() == 1);
        assertEquals("9301", server.server().rows("Redemptions").get(0).get("OfferID").getAsString());
        assertTrue(server.server().sentMail(AppDriver.EMAIL).get(0).endsWith("acme-sheet.txt"));
        assertTrue(AppDriver.texts(list).contains(offers.getString(R.string.email_sent)));
        // alice leaves the app (the main screen lies below the offers): the redeem metric, sent then, carries the offer's id
        mainScreen.pause();
        app.screen.pause().stop();
        // Finds the first Metrics row whose Metric is an action with targetedOffer as its context
        // identifier, giving null while there is none.
        Supplier<JsonObject> redeem = () -> server.server().rows("Metrics").stream().map(m -> m.getAsJsonObject("Metric"))
                .filter(m -> m.get("MetricType").getAsString().equals("action")).map(m -> m.getAsJsonObject("Context"))
                .filter(c -> c.get("Identifier").getAsString().equals("targetedOffer")).findFirst().orElse(null);
        // The metric reaches the server after the screens pause, so it is waited for.
        AppDriver.waitFor("the redeem metric", () -> redeem.get() != null);
        assertTrue(redeem.get().toString(), redeem.get().getAsJsonObject("MetaData").toString().contains("\"OfferId\":\"9301\""));
    }
}
