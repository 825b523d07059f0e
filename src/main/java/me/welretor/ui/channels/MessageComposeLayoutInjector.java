/*
 * Sets the compose layout's package-private message store to the given channel cache manager.
 */
package me.welretor.ui.channels;

import me.welretor.cache.channel.ChannelCacheManager;

public final class MessageComposeLayoutInjector {
  public static void injectCache(final MessageComposeLayout target, final ChannelCacheManager cache) {
    target.messageStore = cache;
  }
}
