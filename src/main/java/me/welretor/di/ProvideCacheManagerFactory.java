package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.cache.CacheStore;

/**
 * The module field is never assigned, so only the static create returns a store.
 */
public final class ProvideCacheManagerFactory implements Factory<CacheStore> {
  private AppModule module;

  @Override
  public CacheStore get() {
    return provideCacheManager();
  }

  public CacheStore provideCacheManager() {
    return Preconditions.checkNotNull(module.provideCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns the store directly rather than a factory.
   */
  public static CacheStore create(AppModule module) {
    return Preconditions.checkNotNull(module.provideCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
