package me.welretor.analytics;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Screens and actions are tracked as metrics (DDTrackerService), and leaving the app sends them
 * to the server (MetricPostJob → utility/reporting/metrics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class MetricsTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void leavingTheAppSendsTheTrackedMetrics() {
        app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        // Pausing and stopping the main screen with nothing opened after it is what counts here as
        // leaving the app.
        app.screen.pause().stop();
        AppDriver.waitFor("the metrics on the server", () -> !server.server().rows("Metrics").isEmpty());

        // Each stored row wraps the payload in a Metric object.
        JsonObject metric = server.server().rows("Metrics").get(0).getAsJsonObject("Metric");
        assertEquals("1.0", metric.getAsJsonObject("Device").get("BinaryVersion").getAsString());
    }
}
