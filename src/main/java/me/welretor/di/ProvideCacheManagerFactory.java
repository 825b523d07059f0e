/*
 * Turns AppModule.provideCacheManager into a Factory for CacheStore. get() asks the module each
 * time, and a null store raises NullPointerException. The static create skips the factory and
 * returns the store obtained from the module on the spot.
 */
package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.cache.CacheStore;

public final class ProvideCacheManagerFactory implements Factory<CacheStore> {
  private final AppModule module;

  public ProvideCacheManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CacheStore get() {
    return provideCacheManager();
  }

  public CacheStore provideCacheManager() {
    return Preconditions.checkNotNull(module.provideCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CacheStore create(AppModule module) {
    return Preconditions.checkNotNull(module.provideCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
