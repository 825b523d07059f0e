package me.welretor;

import android.app.Application;
import android.content.Context;

import org.altbeacon.beacon.BeaconManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import me.welretor.api.ApiFacade;
import me.welretor.api.ExpiryManagerImpl;
import me.welretor.api.KeyValueStore;
import me.welretor.api.auth.SharedPrefCredentialStore;
import me.welretor.api.callback.LogoutCallback;
import me.welretor.api.callback.VolleyManager;
import me.welretor.cache.CacheManager;
import me.welretor.cache.offlinefile.DownloadFileService;
import me.welretor.cache.task.CacheExecutor;
import me.welretor.db.AppDatabase;
import me.welretor.db.dao.DatabaseHelper;
import me.welretor.di.AppComponent;
import me.welretor.di.AppComponentImpl;
import me.welretor.di.AppModule;
import me.welretor.di.AppModule2;
import me.welretor.di.DatabaseModule;
import me.welretor.di.ReactModule;
import me.welretor.di.ServiceModule;
import me.welretor.di.UtilModule;
import me.welretor.events.NetworkStateEvent;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.model.AppBundle;
import me.welretor.model.UserProfile;
import me.welretor.reactsdk.ReactManager;
import me.welretor.reactsdk.ReactManagerOwner;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.util.AppDataCleaner;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.CryptKeyStore;
import me.welretor.util.Logger;
import me.welretor.util.offline.OfflineManager;

/**
 * The application: builds the DI component from the six modules, points the API facade at the
 * servers named in the properties asset and holds the session and configuration state.
 */
public class WelreTorApplication extends Application implements ReactManagerOwner {

    /** The properties asset with the server URLs and client credentials (AppModule, ApiConfig). */
    static final String API_PROPERTIES_ASSET = "app.properties";

    private static WelreTorApplication instance;

    private AppComponent component;
    private Properties properties;
    private OfflineManager offlineManager;
    private BeaconManager beaconManager;

    // Set by ApplicationInjector through AppComponent.inject(this).
    CacheExecutor cacheExecutor;
    VolleyManager volleyManager;
    UtilModule.UtilHolder utilHolder;

    public boolean isInitialized;

    public static WelreTorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code called from the rest of onCreate can reach the
        // application through getInstance().
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityTracker());
        // Loaded first because the bundle credentials below and ApiFacade.initialize both read it.
        // When the asset is missing or unreadable, this is empty and those keys come back null.
        properties = loadProperties();
        // The OAuth 1 bundle consumer that OAuthHttpStack signs with comes from the same asset.
        AppPreferences.setBundleId(this, properties.getProperty("api.bundle_id"));
        AppPreferences.setBundleSecret(this, properties.getProperty("api.bundle_secret"));
        component = AppComponentImpl.builder()
                .setDatabaseModule(new DatabaseModule(this))
                .setAppModule(new AppModule(API_PROPERTIES_ASSET, this))
                .setAppModule2(new AppModule2(this))
                .setUtilModule(new UtilModule(this))
                .setApiModule(new ServiceModule(this))
                .setReactModule(new ReactModule(this))
                .build();
        // Fills cacheExecutor, volleyManager and utilHolder. It must run before
        // ApiFacade.initialize, which receives cacheExecutor, and before the EventBus
        // registration, because onEvent uses utilHolder.
        component.inject(this);
        EventBus.getDefault().register(this);
        ApiFacade.initialize(properties, cacheExecutor);
        JobManagerSingleton.getInstance(this);
        offlineManager = new OfflineManager(this);
        // Without the database key the stored event cannot be read, so initialize is left for
        // later and isInitialized stays false.
        if (isDatabaseReady()) {
            initialize();
        }
    }

    /**
     * The event's "assets proxied" setting changed (AppPreferences.setAssetsProxied): the auth
     * provider injected from now on follows it.
     */
    @Subscribe
    public void onEvent(NetworkStateEvent event) {
        utilHolder.init(this);
    }

    private Properties loadProperties() {
        Properties props = new Properties();
        try (InputStream in = getAssets().open(API_PROPERTIES_ASSET)) {
            props.load(in);
        } catch (IOException e) {
            Logger.error("WelreTorApplication", "cannot read " + API_PROPERTIES_ASSET, e);
        }
        return props;
    }

    /**
     * Loads the stored event; needs the database key.
     */
    public void initialize() {
        ApiFacade.storeSetting(AppPreferences.getUserId(this), AppPreferences.getPasswordToken(this));
        loadConfiguration();
    }

    /**
     * Reloads the chosen event's bundle into the session holder and applies its configuration
     * (settings and colours) to the event's preferences.
     */
    public void loadConfiguration() {
        // Reloading first makes getSession return the bundle now stored rather than an earlier
        // one.
        SessionHolder.getInstance(this).reloadSession();
        AppBundle bundle = SessionHolder.getInstance(this).getSession();
        // True as soon as a bundle is loaded, even one without a configuration.
        isInitialized = bundle != null;
        if (bundle != null && bundle.getConfiguration() != null) {
            CloudConfigFileManager.applyConfig(bundle, this);
            AppPreferences.saveColors(bundle.getConfiguration().getColors(), this);
        }
    }

    /**
     * Drops the in-memory session, so the next sign-in starts from what is stored.
     */
    public void onLogin() {
        SessionHolder.release();
        ApiFacade.clearSession();
    }

    /**
     * Back to the state before any event was chosen: session, caches and open databases go.
     */
    public void resetState() {
        // The session goes first; caches and databases are closed next, and isInitialized is
        // cleared last.
        onLogin();
        CacheManager.resetInstance();
        DatabaseHelper.checkPassword();
        AppDatabase.closeInstance();
        isInitialized = false;
    }

    /**
     * Stores the user linked to the chosen event (saved just before), with its password token.
     */
    public void saveSession(UserProfile user, String token) {
        SessionHolder.getInstance(this).reloadSession();
        // user must not be null, because its id is read below.
        AppPreferences.saveSession(this, user, token);
        // the user's token signs the URLs the app's web pages ask for (ApiFacade.getSetting)
        ApiFacade.storeSetting(user.getId(), token);
    }

    public void saveUser(UserProfile user) {
        // Keeps the stored password token, so only the user changes.
        AppPreferences.setUser(this, user, AppPreferences.getPasswordToken(this));
    }

    /**
     * Empties both databases; lead data in the event database is kept.
     */
    public void clearLocalDatabases() {
        DatabaseHelper helper = DatabaseHelper.getInstance(this);
        helper.disableMemoryWipe(helper.getWritableDb());
        AppDatabase.getInstance(this).resetData();
    }

    /**
     * Starts the offline file downloads of the chosen event.
     */
    public void startCacheService() {
        DownloadFileService.enqueueDownloads(this);
    }

    /** The cache executor that ApplicationInjector sets, under the name Kotlin callers read. */
    public CacheExecutor getCacheManager() {
        return cacheExecutor;
    }

    /** A new React manager asks the application for its dependencies. */
    @Override
    public void setReactManager(ReactManager instance) {
        component.inject(instance);
    }

    /** A React plugin screen asks the application for its dependencies. */
    @Override
    public void setEventListener(ReactPluginFragment fragment) {
        component.inject(fragment);
    }

    public AppComponent getConfiguration() {
        return component;
    }

    public AppComponent getComponent() {
        return component;
    }

    public AppComponent getAppComponent() {
        return component;
    }

    public KeyValueStore getApiEnvironment() {
        return ExpiryManagerImpl.getInstance();
    }

    public OfflineManager getOfflineManager() {
        return offlineManager;
    }

    public boolean isOfflineModeAvailable() {
        // Every state other than CONNECTED counts as unavailable.
        return offlineManager.getConnectionState() == OfflineManager.ConnectionState.CONNECTED;
    }

    public BeaconManager getBeaconManager() {
        return beaconManager;
    }

    public void setBeaconManager(BeaconManager beaconManager) {
        this.beaconManager = beaconManager;
    }

    /** Whether the signed-in user has connected Twitter. */
    public boolean isUserSetupComplete() {
        UserProfile user = getCurrentUser(this);
        // False when nobody is signed in.
        return user != null && user.isOAuthConnectedToTwitter();
    }

    /** Whether the signed-in user has connected LinkedIn. */
    public boolean isUserAuthorized() {
        UserProfile user = getCurrentUser(this);
        return user != null && user.isOAuthConnectedToLinkedIn();
    }

    public String getSentryDsn() {
        // This getter and the ones below return an empty string, never null, when the key is
        // missing from the asset.
        return properties.getProperty("sentry.dsn", "");
    }

    public String getErrorUrl() {
        return properties.getProperty("web.error_url", "");
    }

    public String getWebviewUrl() {
        return properties.getProperty("web.webview_url", "");
    }

    public String getLinkedinApplicationId() {
        return properties.getProperty("linkedin.application_id", "");
    }

    public String getLinkedinApplicationSecret() {
        return properties.getProperty("linkedin.application_secret", "");
    }

    public String getLinkedinAuthorizeUrl() {
        return properties.getProperty("linkedin.authorize_url", "");
    }

    public String getLinkedinAccessTokenUrl() {
        return properties.getProperty("linkedin.access_token_url", "");
    }

    public String getLinkedinApiUrl() {
        return properties.getProperty("linkedin.api_url", "");
    }

    public String getLinkedinOauthCallbackUrl() {
        return properties.getProperty("linkedin.oauth_callback_url", "");
    }

    public String getTwitterConsumerKey() {
        return properties.getProperty("twitter.consumer_key", "");
    }

    public String getTwitterConsumerSecret() {
        return properties.getProperty("twitter.consumer_secret", "");
    }

    public String getTwitterRequestUrl() {
        return properties.getProperty("twitter.request_url", "");
    }

    public String getTwitterAccessUrl() {
        return properties.getProperty("twitter.access_url", "");
    }

    public String getTwitterAuthorizeUrl() {
        return properties.getProperty("twitter.authorize_url", "");
    }

    public String getTwitterCallbackUrl() {
        return properties.getProperty("twitter.callback_url", "");
    }

    public static UserProfile getCurrentUser(Context context) {
        return AppPreferences.getCurrentUser(context);
    }

    /** The databases can be opened: the key that decrypts them is at hand. */
    public static boolean isDatabaseReady() {
        return CryptKeyStore.hasKey();
    }

    /**
     * Fails fast before a database access that could not decrypt the databases.
     */
    public static void checkDatabaseEncryption() {
        if (!isDatabaseReady()) {
            throw new IllegalStateException("database key is not set");
        }
    }

    /**
     * Removes the user's data and preferences from the device, then unregisters this device's push
     * token on the server with the session captured before the local credentials were cleared; the
     * callback runs whether or not the call succeeds.
     */
    public static void logout(Context context, LogoutCallback callback, SessionState state) {
        // Device data and databases are cleared first, then preferences, and the server call comes
        // last. state must be built before this method runs, because clearUserData empties the
        // push registration id it reads.
        new AppDataCleaner(context, null).cleanAll();
        getInstance().clearLocalDatabases();
        clearUserData(context);
        ApiFacade.ensureAccess(state.pushRegistrationId, state.token, callback);
    }

    /**
     * The user's preferences that logout removes, as does the way out of a lost database key:
     * credentials, push token, user, the event's preferences and the session timeout PIN.
     */
    public static void clearUserData(Context context) {
        new SharedPrefCredentialStore(context).clearCredentials();
        SharedPrefCredentialStore.clearCache();
        // Stored as an empty string, not null.
        AppPreferences.savePushRegistrationId(context, "");
        AppPreferences.cacheUser(context, null, null);
        AppPreferences.setRememberUser(context, false);
        // The PIN and its key are always cleared together.
        AppPreferences.setSessionTimeoutPin(context, null);
        AppPreferences.setSessionTimeoutPinKey(context, null);
    }

    /**
     * What the logout call needs, read while the user is still signed in.
     */
    public static class SessionState {
        final String pushRegistrationId;
        final String token;

        public SessionState(Context context) {
            pushRegistrationId = AppPreferences.getPushRegistrationId(context);
            me.welretor.model.AppBundle session = SessionHolder.getInstance(context).getSession();
            // Null when no event bundle is loaded; the logout call then receives a null token.
            token = session != null ? session.getId() : null;
        }
    }
}
