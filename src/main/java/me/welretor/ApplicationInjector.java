package me.welretor;

import me.welretor.api.callback.VolleyManager;
import me.welretor.cache.task.CacheExecutor;
import me.welretor.di.UtilModule;

/**
 * Assigns dependencies straight into WelreTorApplication fields; it must share its package to
 * reach them.
 */
public final class ApplicationInjector {
  public static void setCacheStore(WelreTorApplication target, CacheExecutor cacheStore) {
    target.cacheExecutor = cacheStore;
  }

  public static void setApiClient(WelreTorApplication target, VolleyManager apiClient) {
    target.volleyManager = apiClient;
  }
  public static void setSyncListener(WelreTorApplication target, UtilModule.UtilHolder util2) {
    target.utilHolder = util2;
  }
}
