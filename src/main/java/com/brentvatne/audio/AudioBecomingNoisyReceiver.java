/*
 * Passes the platform's audio-becoming-noisy broadcast to one AudioNoisyListener while it is
 * registered. register stores the listener and then subscribes through the application context.
 * unregister puts the no-op listener back before unsubscribing, so a broadcast that arrives late
 * does nothing, and it ignores the error thrown when the receiver was not registered.
 */
package com.brentvatne.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class AudioBecomingNoisyReceiver extends BroadcastReceiver {
    private final Context context;
    private AudioNoisyListener listener = AudioNoisyListener.NO_OP;

    public AudioBecomingNoisyReceiver(Context context) {
        // Keeping only the application context means the receiver does not hold on to a
        // shorter-lived context passed in by the caller.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so the listener is only told about this one event.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            listener.onAudioBecomingNoisy();
        }
    }

    public void register(AudioNoisyListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        listener = AudioNoisyListener.NO_OP;
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            // Not currently receiving broadcasts
        }
    }
}
