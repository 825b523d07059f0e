/*
 * Defines the app's notification channels, each with an id, a localized name and its own settings
 * for importance, lights, vibration and badges. NotificationChannels walks sValues to register
 * every one of them. getChannelId makes sure registration has happened before an id is handed out.
 */
package me.welretor.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;

public enum ChannelType {
  /**
   * Low importance, and no badge on the app icon.
   */
  MISC("Miscellaneous", R.string.notification_channel_name_miscellaneous) {
    @Override public void createChannel(Context context, NotificationManager manager) {
      // super.id reaches the private id field, which the constant's own class body does not
      // inherit.
      NotificationChannel channel =
          new NotificationChannel(super.id, context.getString(nameResId), NotificationManager.IMPORTANCE_LOW);
      channel.setShowBadge(false);
      manager.createNotificationChannel(channel);
    }
  },
  /**
   * High importance with lights and vibration, the most intrusive channel here.
   */
  ALARM("Alarm", R.string.notification_channel_name_alarm) {
    @Override public void createChannel(Context context, NotificationManager manager) {
      NotificationChannel channel =
          new NotificationChannel(super.id, context.getString(nameResId), NotificationManager.IMPORTANCE_HIGH);
      channel.enableLights(true);
      channel.setLightColor(getLightColor(context));
      channel.enableVibration(true);
      manager.createNotificationChannel(channel);

    }
  },
  SOCIAL_ACTIVITY("Social_Activity", R.string.notification_channel_name_social_activity) {
    @Override public void createChannel(Context context, NotificationManager manager) {
      NotificationChannel channel =
          new NotificationChannel(super.id, context.getString(nameResId), NotificationManager.IMPORTANCE_DEFAULT);
      channel.enableLights(true);
      channel.setLightColor(getLightColor(context));
      manager.createNotificationChannel(channel);
    }
  },
  GENERAL("General", R.string.notification_channel_name_general) {
    @Override public void createChannel(Context context, NotificationManager manager) {
      NotificationChannel channel =
          new NotificationChannel(super.id, context.getString(nameResId), NotificationManager.IMPORTANCE_LOW);
      channel.enableLights(true);
      channel.setLightColor(getLightColor(context));
      manager.createNotificationChannel(channel);
    }
  },
  BEACON_ALERTS("Beacon_Alerts", R.string.notification_channel_name_beacon_alerts) {
    @Override public void createChannel(Context context, NotificationManager manager) {
      NotificationChannel channel =
          new NotificationChannel(super.id, context.getString(nameResId), NotificationManager.IMPORTANCE_LOW);
      manager.createNotificationChannel(channel);
    }
  },

  ;

  /**
   * An unmodifiable list containing each channel type.
   */
  public static final List<ChannelType> sValues =
      Collections.unmodifiableList(Arrays.asList(values()));
  private final String id;
  public final int nameResId;

  ChannelType(String id, int nameResId) {
    this.id = id;
    this.nameResId = nameResId;
  }

  /**
   * Registers every channel first (on API 26 and later, and only once), so a notification built
   * with this id finds its channel.
   */
  String getChannelId() {
    NotificationChannels.getInstance().createChannels();
    return id;
  }

  /**
   * The light color is the action bar color taken from UiUtils.
   */
  int getLightColor(Context context) {
    return UiUtils.getActionBarColor(context);
  }

  /**
   * Called only by NotificationChannels on API 26 and later, since NotificationChannel needs that
   * level.
   */
  public abstract void createChannel(Context context, NotificationManager manager);
}
