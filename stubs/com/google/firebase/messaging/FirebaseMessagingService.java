// Stand-in for Firebase messaging 22.0.0's com.google.firebase.messaging.FirebaseMessagingService (on a device Google
// Play services starts it with each push and each new token). A started Service that handles each intent on one
// worker thread, in order: the action "com.google.firebase.messaging.NEW_TOKEN" gives its "token" extra to
// onNewToken; any other intent (as sent for the manifest's "com.google.firebase.MESSAGING_EVENT") is a message whose
// extras become a RemoteMessage for onMessageReceived. The service stops itself once its intents are handled.
// Written from DDFcmService, which extends it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public FirebaseMessagingService() {
    }

    /** Called on the worker thread for each message received. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called on the worker thread when this app instance gets a new push token. */
    public void onNewToken(String token) {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        worker.execute(() -> {
            try {
                if (intent != null) {
                    if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                        onNewToken(intent.getStringExtra("token"));
                    } else {
                        Bundle extras = intent.getExtras();
                        onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
                    }
                }
            } finally {
                // stopSelf(startId) keeps the service while later intents are still queued.
                mainHandler.post(() -> stopSelf(startId));
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }
}
