/*
 * Two flows around the attendee badge. The first test reads the badge tab's text and decodes its
 * QR bitmap with ZXing to check that the code matches what the app expects to scan. The second
 * test feeds codes to the Scan tab's camera view through LeadScanTest.scan and follows the intent
 * with LeadScanTest.open.
 */
package me.welretor.ui.attendeebadge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.LeadScanTest;
import me.welretor.ui.QRCodeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The attendee badge tab shows the user's badge code, and the QR scanner tab opens what a scanned
 * code names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class BadgeAndQrCodeTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void theBadgeTabShowsTheAttendeesCode() throws Exception {
        Activity badge = app.openTab(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "My badge");
        AppDriver.layout(badge);
        List<String> texts = AppDriver.texts(badge.findViewById(R.id.root_container));
        // Passing texts.toString() as the message shows every text found on the screen when the
        // check fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("Alice Attendee", "A-1001", "StandIn Expo 2030")));

        Bitmap code = ((BitmapDrawable) ((ImageView) badge.findViewById(R.id.attendee_badge_code_image)).getDrawable()).getBitmap();
        // One ARGB int per pixel; with stride equal to the width, rows lie one after another,
        // which is the layout RGBLuminanceSource reads.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals("dd://A-1001", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
    }

    @Test
    public void aScannedCodeOpensWhatItNamesAndOtherTextIsReported() {
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        QRCodeActivity scanner = (QRCodeActivity) app.openTab(main, "Scan");
        // The QR screen places its ZBarScannerView as the first child of the content view, with no
        // id of its own.
        ZBarScannerView camera = (ZBarScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);

        // Plain text is no URL the app can open: a toast with Unable_to_open_URL is shown and no
        // screen starts.
        LeadScanTest.scan(camera, "hello");
        assertEquals(scanner.getString(R.string.Unable_to_open_URL), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(scanner).peekNextStartedActivity());

        // An event badge page URL finishes the scanner and starts the badge screen.
        LeadScanTest.scan(camera, "https://events.example.com/templates/eventbadge.aspx");
        assertTrue(scanner.isFinishing());
        Activity badge = LeadScanTest.open(scanner);
        assertEquals(AttendeeBadgeFragmentActivity.class, badge.getClass());
        AppDriver.layout(badge);
        assertTrue(AppDriver.texts(badge.findViewById(R.id.root_container)).contains("Alice Attendee"));
    }
}
