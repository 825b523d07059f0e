/*
 * Lazily creates one application-wide helper that registers every ChannelType once and builds
 * notifications bound to a channel.
 */
package me.welretor.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import me.welretor.WelreTorApplication;

public class NotificationChannels extends ContextWrapper {
  private static NotificationChannels instance;
  private boolean channelsCreated;

  private NotificationChannels(Context context) {
    super(context);
  }

  /**
   * Created on the first call from the application instance, so the application must already exist
   * by then.
   */
  public static NotificationChannels getInstance() {
    if (instance == null) {
      instance = new NotificationChannels(WelreTorApplication.getInstance());
    }
    return instance;
  }

  public void createChannels() {
    // Below API 26 there are no channels and this does nothing; the flag stops later calls from
    // registering the channels again.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channelsCreated) {
      NotificationManager manager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      for (ChannelType channelType : ChannelType.sValues) {
        channelType.createChannel(this, manager);
      }
      channelsCreated = true;
    }
  }

  public NotificationCompat.Builder createBuilder(ChannelType channelType) {
    // getChannelId registers the channels before it returns the id.
    return new NotificationCompat.Builder(this, channelType.getChannelId());
  }
}
