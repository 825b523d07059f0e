package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.EncryptionSetupActivity;
import me.welretor.ui.onboarding.ConfigDownloadActivity;
import me.welretor.ui.onboarding.OfflineFileDownloadPermissionActivity;
import me.welretor.ui.session_timeout_pin.PinEntryView;
import me.welretor.ui.session_timeout_pin.create_pin.CreatePinActivity;

import com.squareup.picasso.PicassoProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

    /**
     * The address enterEmail(Activity) types.
     */
    public static final String EMAIL = "alice@example.com";

    /** The onboarding flow (OnBoardingFlowActivity), the screens' caller. */
    public ActivityController<? extends Activity> flow;
    /** The screen opened last. */
    public ActivityController<? extends Activity> screen;
    /**
     * The intent next() took last; finished() hands results back against it, so a screen must be
     * the one next() opened last.
     */
    private Intent pending;
    /**
     * Runs on each activity just after setup, before the test touches it.
     */
    private final Consumer<Activity> onScreen;

    public AppDriver(Consumer<Activity> onScreen) {
        this.onScreen = onScreen;
    }

    @Override
    protected void before() {
        AndroidKeyStoreStandIn.install();
        // a device creates the manifest's providers when the app starts; Robolectric only on use
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    protected void after() {
        // Runs before the enclosing StandInServerRule cleans up, so no job is cut off mid-request.
        waitFor("the jobs to finish", JobSchedulerStandIn::idle);
    }

    /** Launches the launcher activity and returns the first sign-in screen the flow opens. */
    public Activity start() {
        Context app = ApplicationProvider.getApplicationContext();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launcher);
        // The splash only hands over; the onboarding flow it starts is the caller of every later
        // sign-in screen.
        Intent onboarding = next(splash);
        // Pauses the splash before the flow resumes, as the device would.
        pauseFront();
        flow = build(onboarding).setup();
        onScreen.accept(flow.get());
        return next();
    }

    /** Types the email on the email screen and submits it; returns the screen that follows. */
    public Activity enterEmail(Activity screen) {
        return enterEmail(screen, EMAIL);
    }

    public Activity enterEmail(Activity screen, String email) {
        // Networks are reported first, so the screen sees one when it submits.
        online();
        type(screen, R.id.emailAddress, email);
        // click asserts the submit button is enabled, so the terms box is ticked before it.
        screen.findViewById(R.id.tos).performClick();
        submit(screen, R.id.submit_button);
        return next();
    }

    /** Chooses the password by its word on the automatic login screen (a build with automatic login); returns the password screen. */
    public Activity choosePassword(Activity screen) {
        clickText(screen.getWindow().getDecorView(), screen.getString(R.string.enter_password_instead));
        // The screen's result reaches the flow only once it closes, and only then does the flow
        // open the next.
        finished(screen);
        return next();
    }

    public void enterPassword(Activity screen, String password) {
        online();
        type(screen, R.id.password, password);
        click(screen, R.id.submit_button);
    }

    /**
     * Signs in with the password, takes the seed's event and declines the offline files: the start
     * path of a user with one event. Returns the main screen.
     */
    public MainTabActivity toMainScreen(String email, String password) {
        return toMainScreen(email, password, R.id.offline_file_download_cancel);
    }

    /** The start path, with the offline files' choice (cancel or enable). */
    public MainTabActivity toMainScreen(String email, String password, int offlineFilesChoice) {
        Activity passwordScreen = enterEmail(start(), email);
        enterPassword(passwordScreen, password);
        finished(passwordScreen);
        finished(expect(EncryptionSetupActivity.class));
        finished(expect(ConfigDownloadActivity.class));
        submit(expect(OfflineFileDownloadPermissionActivity.class), offlineFilesChoice);
        return (MainTabActivity) expect(MainTabActivity.class);
    }

    /**
     * The start path of a user with several events, through the picked event's download (and the PIN
     * an event with a session timeout asks for) to the screen of that type.
     */
    public Activity toEvent(String email, String password, String event, Class<? extends Activity> type) {
        Activity passwordScreen = enterEmail(start(), email);
        enterPassword(passwordScreen, password);
        finished(passwordScreen);
        finished(expect(EncryptionSetupActivity.class));
        chooseEvent(event);
        finished(expect(ConfigDownloadActivity.class));
        Activity screen = next();
        // Only an event with a session timeout asks for a PIN.
        if (screen instanceof CreatePinActivity) {
            createPin(screen, "2468");
            screen = next();
        }
        assertEquals(type, screen.getClass());
        return screen;
    }

    /** Makes the PIN on the PIN screen of an event with a session timeout (typed twice) and declines biometrics. */
    public void createPin(Activity create, String pin) {
        typePin(create, pin);
        // Typed twice, to set the PIN and to confirm it.
        typePin(create, pin);
        // the device has a fingerprint sensor (Robolectric's biometric manager): biometrics are offered, and declined
        waitFor("the biometrics offer", () -> ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), create.getString(R.string.would_you_like_to_use_biometric_auth)) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        finished(create);
    }

    /** Types the PIN's digits on the screen's PIN pad. */
    public static void typePin(Activity screen, String pin) {
        PinEntryView pad = screen.findViewById(R.id.pinEntryView);
        for (char digit : pin.toCharArray()) {
            // KEYCODE_0 to KEYCODE_9 run in order, so '7' gives KEYCODE_0 + 7; the pin must be
            // digits only.
            pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
        }
        // Lets the pad's 300 ms wait run out after the last digit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Waits for the flow's list of the user's events and picks the one of that name; returns the names listed. */
    public List<String> chooseEvent(String name) {
        // The event list is an AlertDialog with a list view; other dialogs do not end the wait.
        waitFor("the event list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i).toString());
        }
        // The name must be one listed; indexOf gives -1 otherwise.
        list.performItemClick(null, names.indexOf(name), 0);
        return names;
    }

    /**
     * Picks the tab of that title on the main screen's bottom bar, or else "More" and the menu's
     * entry. Returns the screen that shows it: the main screen, or the activity the tab started.
     */
    public Activity openTab(MainTabActivity main, String title) {
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        View tab = find(bar, R.id.tab_item_container, title);
        if (tab == null) {
            find(bar, R.id.tab_item_container, main.getString(R.string.more)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Once "More" is picked, the menu is the root container's first child.
            RecyclerView menu = (RecyclerView) ((ViewGroup) main.findViewById(R.id.root_container)).getChildAt(0);
            // The recycler binds only the rows in view, so each position is scrolled to and laid
            // out before it is searched.
            for (int position = 0; tab == null && position < menu.getAdapter().getItemCount(); position++) {
                menu.scrollToPosition(position);
                layout(main);
                tab = find(menu, R.id.menu_section, title);
            }
        }
        assertTrue("no tab " + title, tab != null);
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tab that started an activity is followed into it; otherwise its screen took over the
        // main screen's content.
        Intent started = shadowOf(main).getNextStartedActivity();
        return started == null ? main : open(started);
    }

    /** Waits for the session on the main screen's agenda, taps it and returns its details screen. */
    public Activity openSession(MainTabActivity main, String session) {
        View content = main.findViewById(R.id.root_container);
        // The agenda fills in later, so the session's text is waited for first.
        waitFor(session, () -> texts(content).contains(session));
        clickText(content, session);
        return opens(main);
    }

    /** The clickable view of that id holding a text view with the text, or null. */
    private static View find(View root, int id, String text) {
        // The view itself must have the id and hold the text; depth first, the first match wins.
        if (root.getId() == id && holdsText(root, text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean holdsText(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals compares with any CharSequence, so styled text matches by characters.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holdsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // INVISIBLE and GONE views are skipped with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Clicks the clickable view that holds a text view with the text, as a tap on the text does. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("no " + text, view != null);
        // Climbs to the nearest clickable ancestor; the text must sit under one.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text view showing the text under the view, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the laid out screen shows the text. */
    public static boolean shows(Activity screen, String text) {
        layout(screen);
        return texts(screen.getWindow().getDecorView()).contains(text);
    }

    /** Measures and lays the screen out on a 540 x 960 display, as a draw would. */
    public static void layout(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // Exact specs, so the size is the same on every run.
        root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 540, 960);
    }

    /** The screen that this screen started. */
    public Activity opens(Activity screen) {
        return open(next(screen));
    }

    /** The next screen the onboarding flow opened. */
    public Activity next() {
        Intent intent = next(flow.get());
        // The screen in front pauses only after the flow has started the next one, before it is
        // built.
        pauseFront();
        return open(intent);
    }

    public Activity expect(Class<? extends Activity> type) {
        Activity screen = next();
        assertEquals(type, screen.getClass());
        return screen;
    }

    private Intent next(Activity from) {
        waitFor("a screen after " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        // Taking the intent removes it, so the next call waits for a newer one.
        pending = shadowOf(from).getNextStartedActivity();
        return pending;
    }

    private Activity open(Intent intent) {
        screen = build(intent).setup();
        onScreen.accept(screen.get());
        return screen.get();
    }

    /** As on a device, the onboarding screen in front pauses when the flow opens the next one. */
    private void pauseFront() {
        // The last screen before the flow, the order a device pauses them in.
        for (ActivityController<? extends Activity> front : new ActivityController<?>[] {screen, flow}) {
            if (front != null && front.get().isResumed()) {
                front.pause();
            }
        }
    }

    private static ActivityController<? extends Activity> build(Intent intent) {
        try {
            // The intent must name its component; the launch intent and the app's intents do.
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
        // A disabled button fails the test rather than ignoring the click.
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
        // Hands back against pending, the intent of the screen next() opened last.
        shadowOf(flow.get()).receiveResult(pending, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Hands the screen's result back to the screen that started it, once it closes. */
    public static void returns(Activity screen, Activity caller) {
        closes(screen);
        // Hands back against the screen's own intent, for screens opened outside the flow.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    public static void closes(Activity screen) {
        // isFinishing turns true once finish() is called, before the screen is destroyed.
        waitFor(screen.getClass().getSimpleName() + " to close", screen::isFinishing);
    }

    /** What the device does for the registered network callbacks while a network is up. */
    public static void online() {
        ConnectivityManager connectivity = (ConnectivityManager)
                ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // Each callback gets the active network, as if it had just come up.
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run (splash and setup wait out 300 ms) while waiting. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Each check lets the clock run 50 ms, so a 300 ms wait is through within six; how many
        // checks run is StandInServerRule.await's to decide.
        StandInServerRule.await(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}
