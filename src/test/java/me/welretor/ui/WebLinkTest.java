package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A dd:// link in a session's description, tapped in its web view, opens the screen it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class WebLinkTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void aDdLinkInASessionsDescriptionOpensItsScreen() {
        Activity details = app.openSession(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Building Offline-First Apps");
        // A one-element array lets the lambda store the WebView it found, since a lambda can
        // assign only to array elements or fields, not to local variables.
        WebView[] shown = new WebView[1];
        // The view can exist before its HTML is loaded, so the condition waits for both the
        // WebView and its recorded loadDataWithBaseURL call.
        AppDriver.waitFor("the description", () -> (shown[0] = webView(details.getWindow().getDecorView())) != null
                && shadowOf(shown[0]).getLastLoadDataWithBaseURL() != null);
        WebView page = shown[0];
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // (?s) makes . match line breaks too; the greedy leading .* means that with several
        // anchors the last href is captured, and HTML with no anchor is returned unchanged, which
        // makes the assertion fail.
        String link = html.replaceFirst("(?s).*<a href=\"([^\"]*)\".*", "$1");
        assertEquals("dd://item/2001", link);

        // the web view hands a tapped link to its client
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        Activity keynote = app.opens(details);
        assertEquals(ItemDetailsFragmentActivity.class, keynote.getClass());
        AppDriver.waitFor("the keynote", () -> AppDriver.shows(keynote, "Opening Keynote"));
    }

    // Searches depth-first in child order and returns the first WebView found, or null when the
    // tree has none.
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
