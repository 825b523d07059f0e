/*
 * Exposes ServiceModule.provideCache through a Factory whose get() calls the module on every
 * request and rejects null. Unlike the factories whose create returns a new factory, create here
 * calls the module at once and returns the ChannelCacheManager itself.
 */
package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.cache.channel.ChannelCacheManager;

public final class ProvideCacheFactory implements Factory<ChannelCacheManager> {
  private final ServiceModule module;

  public ProvideCacheFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public ChannelCacheManager get() {
    return provideCache();
  }

  public ChannelCacheManager provideCache() {
    return Preconditions.checkNotNull(module.provideCache(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ChannelCacheManager create(ServiceModule module) {
    return Preconditions.checkNotNull(module.provideCache(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
