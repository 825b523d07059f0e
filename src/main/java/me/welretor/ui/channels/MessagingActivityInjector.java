/*
 * Sets the activity's package-private cache field to the given channel cache manager.
 */
package me.welretor.ui.channels;

import me.welretor.cache.channel.ChannelCacheManager;

public final class MessagingActivityInjector {
  public static void injectCache(final MessagingActivity target, final ChannelCacheManager cache) {
    target.cache = cache;
  }
}
