/*
 * Exposes DatabaseModule.provideOfflineCache as a Factory of CacheExecutor. Because the module
 * constructs a new executor on each call, every get() returns a distinct one, and a null raises
 * NullPointerException. create() wraps the module in a new factory.
 */
package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.cache.task.CacheExecutor;

public final class ProvideOfflineCacheFactory implements Factory<CacheExecutor> {
  private final DatabaseModule module;

  public ProvideOfflineCacheFactory(DatabaseModule module) {
    this.module = module;
  }

  @Override
  public CacheExecutor get() {
    return provideOfflineCache();
  }

  public CacheExecutor provideOfflineCache() {
    return Preconditions.checkNotNull(module.provideOfflineCache(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideOfflineCacheFactory create(DatabaseModule module) {
    return new ProvideOfflineCacheFactory(module);
  }
}
