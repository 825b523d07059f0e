package com.brentvatne.audio;

/**
 * Told by AudioBecomingNoisyReceiver when audio output is about to become noisy (headphones
 * unplugged). NO_OP is the listener the receiver holds while none is registered.
 */
public interface AudioNoisyListener {

    void onAudioBecomingNoisy();

    /**
     * Shared instance with no state; the receiver calls it while none is registered, so it never
     * has to check for null.
     */
    AudioNoisyListener NO_OP = new AudioNoisyListener() {
        @Override
        public void onAudioBecomingNoisy() {
            // nothing registered
        }
    };
}
