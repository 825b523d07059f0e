/*
 * Runs the download sequence for a chosen bundle as a fixed chain of steps. The chain covers an
 * optional reset of local data, a social connect and push-token unregistration, cleanup of old
 * data, linking the user, loading configuration and user settings, starting the cache service and
 * session, and downloading configuration. It ends by fetching the data dump, chat rooms, attendee
 * data and activity feed. Each asynchronous step passes its step object to a helper, whose result
 * callback calls a(false) on it. Failing callbacks set the shared hasError flag, which most later
 * steps check first. Progress and errors are posted as ProgressUpdate values to the LiveData
 * returned by getProgressUpdates.
 */
package me.welretor.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.c.a.f_2;

import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.LoginFlowTracker;
import me.welretor.SessionHolder;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.SessionTracker;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ActivityErrorListener;
import me.welretor.api.callback.ApiCallback;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.services.DataDumpUpdater;
import me.welretor.api.model.v2.services.ExhibitorDataSync;
import me.welretor.api.model.v2.services.SyncService;
import me.welretor.api.model.v2.services.UserListRefresher;
import me.welretor.api.model.v2.services.loader.CacheLoader;
import me.welretor.api.services.StatusCodeError;
import me.welretor.cache.task.CacheResultReceiver;
import me.welretor.config.ConfigKey;
import me.welretor.image.ImageUtils;
import me.welretor.model.AppBundle;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.SocialNetwork;
import me.welretor.model.UserProfile;
import me.welretor.social.SocialConnector;
import me.welretor.ui.CacheRetainFragment;
import me.welretor.util.AppDataCleaner;
import me.welretor.util.ActivityHook;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.ConfigDownloader;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Takes the steps required for downloading all the data after a user and a event have been chosen.
 */
public class OnboardingDataLoader
    implements ConfigDownloader.Callback
{
    protected Activity            activity;
    /**
     * Shared session tracker. endSession is called after a successful link, and startSession is
     * called in a later step.
     */
    private   SessionTracker      sessionManager;
    /**
     * Every update is posted with postValue, which may be called from any thread. If several
     * values are posted before the main thread runs, observers receive only the latest one.
     */
    private   MutableLiveData<ProgressUpdate> progressData;
    /**
     * Set to true by the link, settings and data-dump error callbacks and read by the step that
     * follows. It is only ever set to true in this class.
     */
    private boolean hasError = false;
    /**
     * The bundle passed to startDownload. linkUser reads its id and saves it to preferences.
     */
    private AppBundle user;
    /**
     * Holds the config-download step. The ConfigDownloader callbacks receive no step argument, so
     * they call a(false) through this field.
     */
    private com.c.a.b_2 stepCallback;

    OnboardingDataLoader(Activity activity)
    {
        this.activity = activity;
        this.sessionManager = SessionTracker.getInstance(activity);
        this.progressData = new MutableLiveData<>();
    }

    LiveData<ProgressUpdate> getProgressUpdates()
    {
        return progressData;
    }

    public void startDownload(final AppBundle newBundle, AppBundle prevBundle)
    {
        Logger.debug("startDownload");
        this.user = newBundle;
        //Do not Reset if previously installed is same as newly installed
        boolean hasDownloadedAssets = AppPreferences.isConfigDownloaded(activity) && AppPreferences.isAssetsDownloaded(activity) && newBundle.getId().equalsIgnoreCase(SessionHolder.getInstance(activity).getSession().getId());
        final String prevId = (prevBundle == null)? null:prevBundle.getId();
        final boolean noDownloadsPresent = hasDownloadedAssets;
        // A reset happens only when a previous bundle exists with a different id. For example,
        // previous "A" and new "B" resets, while previous null, or "A" and "A", does not. Unlike
        // the check above, this comparison is case-sensitive.
        final boolean doReset = !(prevId == null || newBundle.getId().equals(prevId));

        f_2.a()
                .b(new com.c.a.b_2()
                {
                    @Override
                    public Object g()
                    {
                        if (doReset)
                        {
                            // Runs first, so every later step starts from emptied local databases.
                            WelreTorApplication.getInstance().clearLocalDatabases();
                        }
                        return null;
                    }
                })
                .b(new com.c.a.b_2()
                {
                    @Override
                    public Object g()
                    {
                        // Runs only on a reset and when hasCurrentUserWebsite is true. The
                        // connector's callback is what calls a(false) here.
                        if (doReset && ImageUtils.hasCurrentUserWebsite(activity))
                        {
                            a(true);
                            SocialConnector.connect(activity, SocialNetwork.LINKEDIN, socialUser -> a(false));
                        }
                        return null;
                    }
                })
                .b(new com.c.a.b_2()
                {
                    @Override
                    public Object g()
                    {
                        if (doReset)
                        {
                            a(true);
                            // unregisterPushToken calls a(false) on this step on both success and
                            // error.
                            unregisterPushToken(this);
                        }
                        return null;
                    }
                })
                .b(new com.c.a.b_2()
                {
                    @Override
                    public Object g()
                    {
                        // Skipped when the downloaded-assets check held. The linking, init,
                        // settings and cache-service steps below are skipped the same way.
                        if (!noDownloadsPresent)
                        {
                            Logger.debug("cleanData");
                            a(true);
                            cleanOldData(this);
                        }
                        return null;
                    }
                })
                .b(new com.c.a.b_2()
                {
                    @Override
                    public Object g()
                    {
                        // Most steps from here check hasError first, which any earlier failing
                        // callback may have set. When it is set, they call b(false) instead of
                        // doing their work.
                        if (hasError)
                        {
                            Logger.warn("Step Failed for CleanData");
                            b(false);
                            return null;
                        }
                        if (!noDownloadsPresent)
                        {
                            a(true);
                            linkUser(this);
                        }
                        return null;
                    }
                })
                .b(new com.c.a.b_2()
                {
                    @Override
                    public Object g()
                    {
                        if (hasError)
                        {
                            Logger.warn("Step Failed for linkUser");
                            b(false);
                            return null;
                        }
                        Logger.debug("initApp");
                        if (!noDownloadsPresent)
                        {
                            // initApp runs inline and is handed no step object, unlike the steps
                            // around it.
                            initApp();
                        }
                        return null;
                    }
                })
                .b(new com.c.a.b_2()
                {
                    @Override
                    public Object g()
                    {
                        if (hasError)
                        {
                            Logger.warn("Step Failed for initApp");
                            b(false);
                            return null;
                        }
                        if (!noDownloadsPresent)
                        {
                            a(true);
                            getUserSettings(this);
                        }
                        return null;
                    }
                })
                .b(new com.c.a.b_2()
                {
                    @Override
                    public Object g()
                    {
                        if (hasError)
                        {
                            Logger.warn("Step Failed for getUserSettings");
                            b(false);
                            return null;
                        }
                        Logger.debug("syncLeads");
                        if (!noDownloadsPresent)
                        {
                            WelreTorApplication.getInstance().startCacheService();
                        }
                        return null;
                    }
                })
                .a(new com.c.a.b_2()
                {
                    @Override
                    public Object g()
                    {
                        if (hasError)
                        {
                            Logger.debug("Step Failed for syncLeads");
                            b(false);
                            return null;
                        }
                        Logger.debug("SupportAppHelper");
                        // ActivityHook is constructed with the application context, and the
                        // instance is not kept.
                        new ActivityHook(activity.getApplicationContext());
                        // This step and every step below run whatever noDownloadsPresent is,
                        // because none of them check it.
                        sessionManager.startSession();
                        return null;
                    }
                })
                .b(new com.c.a.b_2()
                {
                    @Override
                    public Object g()
                    {
                        if (hasError)
                        {
                            Logger.debug("Step Failed for SupportAppHelper");
                            b(false);
                            return null;
                        }
                        // The field is assigned before downloadConfig runs. The config callbacks
                        // read it, and they can run synchronously from inside downloadConfig.
                        stepCallback = this;
                        a(true);
                        downloadConfig();
                        return null;
                    }
                })
                .b(new com.c.a.b_2()
                        {
                            @Override
                            public Object g()
                            {

                                if (hasError)
                                {
                                    Logger.debug("Step Failed for downloadConfig");
                                    b(false);
                                    return null;
                                }
                                a(true);
                                // fetchDataDump calls a(false) only after both the dump refresh
                                // and the sync that follows have finished, or after either one
                                // fails.
                                fetchDataDump(this);
                                return null;
                            }
                        }

                )
                .b(new com.c.a.b_2()
                        {
                            @Override
                            public Object g()
                            {
                                if (hasError)
                                {
                                    Logger.debug("Step Failed for fetchDataDump");
                                }
                                a(true);
                                fetchChatRooms(this);
                                return null;
                            }
                        }

                )
                .b(new com.c.a.b_2()
                        {
                            @Override
                            public Object g()
                            {
                                if (hasError)
                                {
                                    Logger.debug("Step Failed for fetchChatRooms");
                                    b(false);
                                    return null;
                                }
                                a(true);
                                fetchBundleData(this);
                                return null;
                            }
                        }

                )
                .b(new com.c.a.b_2()
                        {
                            @Override
                            public Object g()
                            {
                                if (hasError)
                                {
                                    Logger.debug("Step Failed for fetchBundleData");
                                    b(false);
                                    return null;
                                }
                                a(true);
                                // This is the last step, and its result callback posts COMPLETE.
                                fetchActivityFeed(this);
                                return null;
                            }
                        }

                )
                .d();
    }

    private void fetchActivityFeed(final com.c.a.b_2 callback)
    {
        Logger.debug("fetchActivityFeed");
        // new Handler() takes the calling thread's Looper.
        CacheResultReceiver preFetchFeedReceiver = new CacheResultReceiver(new Handler());
        preFetchFeedReceiver.setCallback((resultCode, resultData) -> {
            onActivityFeedUpdate(callback, resultCode, resultData);
        });
        ApiFacade.loadActivityFeed(null, null, preFetchFeedReceiver, true, null);
    }

    private void onActivityFeedUpdate(com.c.a.b_2 callback, int resultCode, Bundle resultData)
    {
        // Only result codes 2 and 3 post COMPLETE and call a(false). Any other code is ignored, so
        // the step waits for a later result.
        if (resultCode == 2 || resultCode == 3)
        {
            progressData.postValue(ProgressUpdate.ofStep(OnboardingStep.COMPLETE));
            callback.a(false);
        }
    }

    public void launchOnboardingFlow()
    {
        // Resets the application state, then starts OnBoardingFlowActivity and finishes this
        // activity.
        WelreTorApplication.getInstance().resetState();
        Intent intent = OnBoardingFlowActivity.createIntent(activity);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onConfigDownloadSuccess()
    {
        Logger.debug("onConfigDownloadSuccess");
        Context applicationContext = activity.getApplicationContext();
        Intent agendaAlarmIntent;

        // The session-notifications flag decides whether agenda alarms are created or cancelled
        // once config is in place.
        if(CloudConfigFileManager.isFlagEnabled(applicationContext, ConfigKey.SESSION_NOTIFICATIONS_ENABLED)){
                agendaAlarmIntent = AgendaAlarmService.buildFavoritesIntent(applicationContext, "CREATE");
        } else {
            agendaAlarmIntent = AgendaAlarmService.buildFavoritesIntent(applicationContext, "CANCEL");
        }

        AgendaAlarmService.startAgendaAlarmWork(activity, agendaAlarmIntent);

        // Posts the same step and calls a(false) in the same way as the error path below.
        progressData.postValue(ProgressUpdate.ofStep(OnboardingStep.ASSET_DOWNLOAD_COMPLETE));
        stepCallback.a(false);
    }

    @Override
    public void onLinkProgress(int progress)
    {
        // Maps link progress into the band above LINK_USER_COMPLETE: a base of 30 plus half the
        // reported value. So 100 gives 80, the value of ASSET_DOWNLOAD_COMPLETE, and 45 gives 52.5
        // because dividing by 2.0f keeps the fraction.
        progressData.postValue(ProgressUpdate.ofProgress(OnboardingStep.LINK_USER_COMPLETE.getProgress()+progress/2.0f));
    }

    @Override
    public void onConfigDownloadError()
    {
        // A failed config download does not set hasError, so the chain goes on to the data dump
        // step.
        Logger.debug("onConfigDownloadError");
        progressData.postValue(ProgressUpdate.ofStep(OnboardingStep.ASSET_DOWNLOAD_COMPLETE));
        stepCallback.a(false);
    }

    private void cleanOldData(final com.c.a.b_2 step)
    {
        // AppDataCleaner runs the lambda when cleanup ends, and the lambda forwards the result to
        // the UI thread.
        new AppDataCleaner(activity, () -> cleanOldDataOnUi(step)).cleanAll();
    }

    private void cleanOldDataOnUi(final com.c.a.b_2 step)
    {
        // Once the activity is finishing, the hop to the UI thread is skipped and a(false) is not
        // called.
        if (!activity.isFinishing())
        {
            activity.runOnUiThread(() -> finishCleanup(step));
        }
    }

    private void finishCleanup(com.c.a.b_2 step)
    {
        progressData.postValue(ProgressUpdate.ofStep(OnboardingStep.OLD_CLEANUP_COMPLETE));
        step.a(false);
    }

    private void linkUser(final com.c.a.b_2 step)
    {
        Logger.debug("linkUser");
        // With no bundle, or an empty bundle id, onboarding is restarted instead of linking, and
        // a(false) is not called here.
        if (user == null || StringUtils.isEmpty(user.getId())){

            launchOnboardingFlow();

        } else {
            ApiFacade.loadUsersInRoom(user.getId(), new ActivityErrorListener<List<UserProfile>>((AppCompatActivity) this.activity) {
                @Override
                public void handleSuccess(ApiResponse<List<UserProfile>> response) {
                    sessionManager.endSession(false);
                    // Only the first returned profile is used. This local user hides the bundle
                    // field, so the bundle is saved through OnboardingDataLoader.this.user.
                    UserProfile user = response.getValue().get(0);
                    String passwordToken = user.getPasswordToken();
                    // All preferences and the session are written before a(false) is called, so
                    // later steps see the linked user, token and bundle.
                    AppPreferences.setRememberUser(activity, true);
                    AppPreferences.saveBundle(activity, OnboardingDataLoader.this.user);
                    AppPreferences.setPasswordToken(activity, passwordToken);
                    WelreTorApplication.getInstance().saveSession(user, user.getPasswordToken());
                    AppPreferences.setProfileSetup(activity, user.isProfileSetup());
                    step.a(false);
                }

                @Override
                public void handleError(StatusCodeError error) {
                    Logger.error("Problems linking user", error);
                    // hasError is set before a(false) is called, so the next step sees it and
                    // calls b(false).
                    hasError = true;
                    progressData.postValue(ProgressUpdate.ofError(error));
                    step.a(false);
                    step.a(error);
                }
            });
        }
    }

    private void initApp()
    {
        // The cast assumes the activity runs inside WelreTorApplication.
        WelreTorApplication application = (WelreTorApplication) activity.getApplication();
        application.loadConfiguration();
    }

    private void getUserSettings(final com.c.a.b_2 step)
    {
        Logger.debug("getUserSettings");
        ApiFacade.fetchItems(new ActivityErrorListener<CurrentUserSettings>((AppCompatActivity) activity)
        {

            @Override
            public void handleSuccess(ApiResponse<CurrentUserSettings> response)
            {
                AppPreferences.saveUserSettings(activity,response.getValue());
                // LINK_USER_COMPLETE is posted here, after the settings are saved, and not in
                // linkUser.
                progressData.postValue(ProgressUpdate.ofStep(OnboardingStep.LINK_USER_COMPLETE));
                step.a(false);
            }

            @Override
            public void handleError(StatusCodeError error)
            {
                Logger.error("Problems with getUserSettings", error);
                hasError = true;
                progressData.postValue(ProgressUpdate.ofError(error));
                step.a(error);
                step.a(false);
            }
        });
    }

    private void downloadConfig()
    {
        Logger.debug("downloadConfig");
        // When a download is needed, agenda alarms are cancelled at once and then created or
        // cancelled again in onConfigDownloadSuccess. Otherwise the success callback runs
        // directly, which still calls a(false) through stepCallback.
        if (ConfigDownloader.isDownloadRequired(activity))
        {
            ConfigDownloader.download((AppCompatActivity) activity, this);
            Intent agendaAlarmIntent = AgendaAlarmService.buildFavoritesIntent(activity, "CANCEL");
            AgendaAlarmService.startAgendaAlarmWork(activity, agendaAlarmIntent);
        }
        else
        {
            onConfigDownloadSuccess();
        }
    }

    private void fetchDataDump(final com.c.a.b_2 step)
    {
        Logger.debug("fetchDataDump");
        // A finishing activity calls a(false) at once without fetching. The chat-room and attendee
        // steps do the same.
        if (activity.isFinishing())
        {
            step.a(false);
            return;
        }
        DataDumpUpdater.refreshDataDump(new CacheRetainFragment.ResultCallback()
        {
            @Override
            public void onUpdate(Bundle resultData)
            {

                Logger.debug("onSuccess:fetchDataDump");
                // The sync starts only after the dump refresh reports an update, so the two run in
                // sequence.
                SyncService.sync(new CacheRetainFragment.ResultCallback()
                {
                    @Override
                    public void onUpdate(Bundle resultData)
                    {
                        Logger.debug("onSuccess:fetchDump");
                        // When the sync succeeds, this records the login metric, refreshes users
                        // and exhibitor data, and schedules agenda alarms with CREATE before
                        // calling a(false).
                        trackLoginSuccess();
                        UserListRefresher.refresh();
                        ExhibitorDataSync.syncExhibitorDataIfEnabled();
                        Intent agendaAlarmIntent = AgendaAlarmService.buildFavoritesIntent(activity.getApplicationContext(), "CREATE");
                        AgendaAlarmService.startAgendaAlarmWork(activity, agendaAlarmIntent);

                        step.a(false);
                    }

                    @Override
                    public void onError(Bundle resultData)
                    {
                        Logger.debug("onError");
                        // Both error paths set hasError and post an error update that carries no
                        // exception.
                        hasError = true;
                        progressData.postValue(ProgressUpdate.ofError(null));
                        step.a(new Exception("fetchDump error"));
                        step.a(false);
                    }

                    @Override
                    public void onComplete() {

                    }


                });
            }

            @Override
            public void onError(Bundle resultData)
            {
                step.a(new Exception("fetchDump error"));
                step.a(false);
                hasError = true;
                progressData.postValue(ProgressUpdate.ofError(null));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void fetchChatRooms(final com.c.a.b_2 step)
    {
        Logger.debug("fetchChatRooms");
        if (activity.isFinishing())
        {
            step.a(false);
            return;
        }
        CacheLoader cacheLoader = new CacheLoader();
        CacheResultReceiver preFetchReceiver = new CacheResultReceiver(new Handler());

        preFetchReceiver.setCallback((resultCode, resultData) -> {
            onChatRoomsUpdate(step, resultCode, resultData);
        });
        cacheLoader.loadItems(preFetchReceiver);
    }

    /**
     * A static method, since it needs only the step and the result code. Codes 2 and 3 call
     * a(false), and any other code is ignored.
     */
    private static void onChatRoomsUpdate(final com.c.a.b_2 step, int resultCode, Bundle resultData)
    {
        if (resultCode == 2 || resultCode == 3)
        {
            step.a(false);
        }
    }

    private void fetchBundleData(final com.c.a.b_2 callback)
    {
        Logger.debug("fetchBundleData");
        if (activity.isFinishing())
        {
            callback.a(false);
            return;
        }
        CacheResultReceiver bundleDataReceiver = new CacheResultReceiver(new Handler());

        bundleDataReceiver.setCallback((resultCode, resultData) -> {
            onBundleUpdate(callback, resultCode, resultData);
        });
        // Attendee data is loaded for the bundle id that is currently stored in preferences.
        ApiFacade.loadAttendees(AppPreferences.getBundleId(activity), bundleDataReceiver);
    }

    private static void onBundleUpdate(final com.c.a.b_2 callback, int resultCode, Bundle resultData)
    {
        if (resultCode == 2 || resultCode == 3)
        {
            callback.a(false);
        }
    }

    private void unregisterPushToken(final com.c.a.b_2 step)
    {
        String uuid = AppPreferences.getPushRegistrationId(activity);
        String token = SessionHolder.getInstance(activity).getToken();
        // The stored registration id is cleared before the request, so it stays cleared whether
        // the server call succeeds or fails.
        AppPreferences.savePushRegistrationId(activity, "");
        ApiFacade.ensureAccess(uuid, token, new ApiCallback<Boolean>()
        {
            @Override
            public void onCallSuccess(ApiResponse<Boolean> response)
            {
                Logger.debug("Successfully unregistered current push token!");
                step.a(false);
            }

            @Override
            public void onError(StatusCodeError error)
            {
                Logger.warn("Failed to unregister current push token!");
                // A failure only logs and calls a(false). It does not set hasError, so the chain
                // continues.
                step.a(false);
            }
        });
    }

    private void trackLoginSuccess()
    {
        // InitialLogin carries what LoginFlowTracker reports for isInitialLogin.
        boolean initialLogin = LoginFlowTracker.create(activity.getApplicationContext()).isInitialLogin();

        MetricBuilder.create()
                .withMetricType("checkpoint")
                .withIdentifier("eventPickerLoginSuccess")
                .withProperty("InitialLogin", initialLogin)
                .send();
    }


    /**
     * A progress message tagged with a type. Each factory fills only the field that matches its
     * type, and the other fields stay null or 0.
     */
    static class ProgressUpdate
    {
        OnboardingStep step;
        float progress;
        ProgressType type;
        Exception error;
        static ProgressUpdate ofProgress(float progress){
            ProgressUpdate p = new ProgressUpdate();
            p.type = ProgressType.PROGRESS;
            p.progress = progress;
            return p;
        }

        static ProgressUpdate ofStep(OnboardingStep s)
        {
            ProgressUpdate p = new ProgressUpdate();
            p.type = ProgressType.PROGRESS_STEP;
            p.step = s;
            return p;
        }

        static ProgressUpdate ofError(Exception error)
        {
            ProgressUpdate p = new ProgressUpdate();
            p.type = ProgressType.ERROR;
            p.error = error;
            return p;
        }
    }

    enum ProgressType
    {
        /**
         * PROGRESS_STEP carries a step, PROGRESS carries a raw value, and ERROR carries an
         * exception that may be null.
         */
        PROGRESS_STEP, PROGRESS, ERROR
    }
}
