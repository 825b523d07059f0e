package me.welretor.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import javax.inject.Inject;

import me.welretor.ChannelPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.callback.VolleyManager;
import me.welretor.cache.offlinefile.DownloadCleaner;
import me.welretor.cache.task.CacheExecutor;
import me.welretor.db.AppDatabase;
import me.welretor.db.dao.DDProvider;
import me.welretor.events.Container;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Cleans up data associated with the current user: cancels requests, notifications and alarms, shuts down
 * the file cache and resets app state. Stored files are cleaned in a background thread.
 */
public class AppDataCleaner {
    private static final String logTag = ClassNames.getClassName(AppDataCleaner.class);

    private Context context;
    private CleaningListener listener;
    private boolean cleanRequested;

    // injected properties
    @Inject
    VolleyManager requestQueue;

    @Inject
    CacheExecutor fileCache;

    @Inject
    AppDatabase database;

    public AppDataCleaner(Context context, CleaningListener listener) {
        this.listener = listener;
        // The application context is kept so this object, and its background thread, hold no
        // reference to an Activity.
        this.context = context.getApplicationContext();
        ((WelreTorApplication) this.context).getConfiguration().inject(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Clears state synchronously on the calling thread. Stored files are removed later, when the
     * Placeholder event arrives.
     */
    public void cleanAll() {
        cancelVolleyRequests();
        cancelNotifications();
        cancelAlarms();
        clearFileCache();
        resetAppState();
    }

    public void clearListener() {
        this.listener = null;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(Container.Placeholder event) {
        // The guard makes only the first event start a clean. The flag is set before the thread
        // starts, which the thread's own check relies on.
        if (!cleanRequested) {
            cleanRequested = true;
            cleanInBackground();
        }
    }

    private void resetAppState() {
        ChannelPreferences.clearAll(context);
    }

    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private void cancelAlarms() {
        // Cancel all scheduled agenda alarms
        Intent cancelAlarmsIntent =
                AgendaAlarmService.buildFavoritesIntent(context, "CANCEL");
        AgendaAlarmService.startAgendaAlarmWork(context, cancelAlarmsIntent);
    }

    private void cancelVolleyRequests() {
        // Cancel all pending requests
        requestQueue.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    private void clearFileCache() {
        fileCache.shutdown();
        // The file cache is down, so the stored files can go now.
        EventBus.getDefault().post(new Container.Placeholder());
    }

    /**
     * Cleans stored files in a background thread and then stops listening for events
     */
    private void cleanInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cleanRequested) {
                        // Clean downloaded files
                        DownloadCleaner cleaner = new DownloadCleaner(context);
                        cleaner.removeFailedDownloads();
                        cleaner.removeCompletedDownloads();

                        //deleting changed events
                        context.getContentResolver().delete(DDProvider.ProviderUris.eventChangedUri, null, null);

                        database.resetData();

                        // The listener is notified once the event-change rows and the database
                        // are reset.
                        if(listener != null) {
                            listener.onCleaningComplete();
                        }
                    }
                } catch (Exception ex) {
                    Logger.log(logTag, ex.getMessage(), ex);
                } finally {
                    // Runs even after a failure, so the bus registration and the listener are
                    // always released.
                    finishCleaning();
                }
            }
        }).start();
    }

    private void finishCleaning() {
        EventBus.getDefault().unregister(this);
        clearListener();
    }

    public interface CleaningListener {
        void onCleaningComplete();
    }
}
