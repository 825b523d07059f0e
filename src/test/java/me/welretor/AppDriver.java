package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import me.welretor.kcwmh.walmartevents.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs the app as a user and the device would (tests need
 * {@code @Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})}): launches
 * the manifest's launcher activity, opens each activity the app starts, types and clicks, and
 * hands each onboarding screen's result back to the onboarding flow when it closes. As a rule
 * inside StandInServerRule, it lets the jobs still running finish before the server's clean-up.
 */
public class AppDriver extends ExternalResource {

    public static final String EMAIL = "alice@example.com";

    /** The onboarding flow (OnBoardingFlowActivity), the screens' caller. */
    public ActivityController<? extends Activity> flow;
    private Intent pending;
    private final Consumer<Activity> onScreen;

    public AppDriver(Consumer<Activity> onScreen) {
        this.onScreen = onScreen;
    }

    @Override
    protected void before() {
        AndroidKeyStoreStandIn.install();
    }

    @Override
    protected void after() {
        waitFor("the jobs to finish", JobSchedulerStandIn::idle);
    }

    /** Launches the launcher activity and returns the first sign-in screen the flow opens. */
    public Activity start() {
        Context app = ApplicationProvider.getApplicationContext();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launcher);
        flow = build(next(splash)).setup();
        onScreen.accept(flow.get());
        return next();
    }

    /** Types the email on the email screen and submits it; returns the screen that follows. */
    public Activity enterEmail(Activity screen) {
        online();
        type(screen, R.id.emailAddress, EMAIL);
        screen.findViewById(R.id.tos).performClick();
        submit(screen, R.id.submit_button);
        return next();
    }

    /** Chooses the password on the automatic login screen; returns the password screen. */
    public Activity choosePassword(Activity screen) {
        submit(screen, R.id.enter_password_text_view);
        return next();
    }

    public void enterPassword(Activity screen, String password) {
        online();
        type(screen, R.id.password, password);
        click(screen, R.id.submit_button);
    }

    /** The next screen the onboarding flow opened. */
    public Activity next() {
        return open(next(flow.get()));
    }

    public Activity expect(Class<? extends Activity> type) {
        Activity screen = next();
        assertEquals(type, screen.getClass());
        return screen;
    }

    private Intent next(Activity from) {
        waitFor("a screen after " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        pending = shadowOf(from).getNextStartedActivity();
        return pending;
    }

    private Activity open(Intent intent) {
        Activity screen = build(intent).setup().get();
        onScreen.accept(screen);
        return screen;
    }

    private static ActivityController<? extends Activity> build(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    public static void click(Activity screen, int button) {
        View view = screen.findViewById(button);
        assertTrue(view.isEnabled());
        view.performClick();
    }

    /** Clicks and hands the screen's result back to the onboarding flow once it closes. */
    public void submit(Activity screen, int button) {
        click(screen, button);
        finished(screen);
    }

    public void finished(Activity screen) {
        closes(screen);
        shadowOf(flow.get()).receiveResult(pending, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    public static void closes(Activity screen) {
        waitFor(screen.getClass().getSimpleName() + " to close", screen::isFinishing);
    }

    /** What the device does for the registered network callbacks while a network is up. */
    public static void online() {
        ConnectivityManager connectivity = (ConnectivityManager)
                ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run (splash and setup wait out 300 ms) while waiting. */
    public static void waitFor(String what, BooleanSupplier condition) {
        StandInServerRule.await(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}
