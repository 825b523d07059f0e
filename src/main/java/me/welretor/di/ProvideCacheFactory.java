package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.cache.channel.ChannelCacheManager;

/**
 * The module field is never assigned, so get fails; create takes the module directly.
 */
public final class ProvideCacheFactory implements Factory<ChannelCacheManager> {
  private ServiceModule module;

  @Override
  public ChannelCacheManager get() {
    return provideCache();
  }

  public ChannelCacheManager provideCache() {
    return Preconditions.checkNotNull(module.provideCache(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Calls the module at once and returns the cache manager itself.
   */
  public static ChannelCacheManager create(ServiceModule module) {
    return Preconditions.checkNotNull(module.provideCache(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
