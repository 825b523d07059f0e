package me.welretor;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import me.welretor.api.realtime.WebSocketManager;
import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.db.dao.DatabaseHelper;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.util.CryptKeyStore;
import me.welretor.util.LandingPageManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Runs the stand-in server on the port that src/main/assets/app.properties names, fresh from its
 * seed for every test, resets the app's state after it, and waits for the app's asynchronous work while the main looper runs.
 */
public class StandInServerRule extends ExternalResource {

    private StandInServer server;

    @Override
    protected void before() {
        Properties settings = new Properties();
        // The port comes from the same asset the app reads its API address from, so app and server
        // agree.
        try (InputStream in = ApplicationProvider.getApplicationContext().getAssets().open("app.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // a fresh process has no session holder, channel cache or chat socket; Robolectric keeps
        // statics, and a late response of the last test may have made one on that test's Application
        try {
            // Clears each class's private static "instance" field. A renamed field throws
            // NoSuchFieldException, which fails the test.
            for (Class<?> singleton : new Class<?>[] {SessionHolder.class, ChannelCacheManager.class, WebSocketManager.class}) {
                Field holder = singleton.getDeclaredField("instance");
                holder.setAccessible(true);
                holder.set(null, null);
            }
            // nor screens counted as resumed (ActivityTracker)
            for (String count : new String[] {"resumedCount", "pausedCount"}) {
                Field field = ActivityTracker.class.getDeclaredField(count);
                field.setAccessible(true);
                field.setInt(null, 0);
            }
            // nor a view model factory holding the last test's Application
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // nor a database helper (a late feed response of the last test opens one)
        DatabaseHelper.checkPassword();
        // nor landing pages shown already
        LandingPageManager.INST.setLandingPagesPresentedToUser(false);
        // nor a job queue listening to the last test's network
        JobManagerSingleton.shutdown();
        // nor content observers of the last test's loaders
        ContentResolverStandIn.reset();
        // api.url_v2 must name its port explicitly, because URI.getPort gives -1 otherwise.
        server = new StandInServer();
        server.start(URI.create(settings.getProperty("api.url_v2")).getPort());
    }

    /** The app's singletons outlive the test's Application: leave them as a fresh start finds them. */
    @Override
    protected void after() {
        // The finally block stops the server even when a reset step throws, so the next test can
        // bind the port.
        try {
            WelreTorApplication.getInstance().resetState();
            // The default bus is static and would otherwise keep this test's Application
            // registered.
            EventBus.getDefault().unregister(WelreTorApplication.getInstance());
            CryptKeyStore.clearKey();
        } finally {
            server.stop();
        }
    }

    public StandInServer server() {
        return server;
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    public static void await(String what, BooleanSupplier condition) {
        // nanoTime is monotonic, so changes to the wall clock do not move the deadline.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        // A condition that already holds returns at once, without idling the looper.
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Idling runs tasks posted to the main thread. The sleep gives background threads
            // time, about 1000 rounds in 20 s.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
