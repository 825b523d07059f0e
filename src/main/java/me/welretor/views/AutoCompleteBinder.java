package me.welretor.views;

import me.welretor.cache.task.CacheExecutor;

public final class AutoCompleteBinder {
  /**
   * Injects the shared cache executor the view runs its suggestion queries on.
   */
  public static void bindCacheItem(SocialAutoCompleteTextView view, CacheExecutor cacheExecutor) {
    // Each call replaces the executor the view had before.
    view.dataCache = cacheExecutor;
  }
}
