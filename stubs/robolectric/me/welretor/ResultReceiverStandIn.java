package me.welretor;

import android.os.ResultReceiver;

import org.robolectric.annotation.Implements;

/**
 * Lets android.os.ResultReceiver.send run the platform's own code, as on a device: a receiver made
 * with a Handler gets onReceiveResult on that handler's thread. Robolectric's own shadow calls
 * onReceiveResult at once on the sending thread (a cache or job worker), where the app's receivers
 * (CacheResultReceiver, ConfigDownloader's) then create handlers and touch the screen. Tests take
 * it with {@code @Config(shadows = ResultReceiverStandIn.class)}.
 */
@Implements(ResultReceiver.class)
public class ResultReceiverStandIn {
}
