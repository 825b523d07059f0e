/*
 * Builds a VolleyManager for Dagger by passing an ApiConfig from hProvider to
 * AppModule2.provideApiService, and throws if the module returns null.
 */
package me.welretor.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.api.callback.VolleyManager;
import me.welretor.api.impl.request.ApiConfig;

public final class ProvideApiServiceFactory implements Factory<VolleyManager> {
  private AppModule2 module;

  private Provider<ApiConfig> hProvider;

  public ProvideApiServiceFactory(AppModule2 module, Provider<ApiConfig> hProvider) {
    this.module = module;
    this.hProvider = hProvider;
  }

  /**
   * Nothing is cached, so every call fetches the ApiConfig again and asks the module again.
   */
  @Override public VolleyManager get() {
    return provideApiService();
  }

  public VolleyManager provideApiService() {
    return Preconditions.checkNotNull(module.provideApiService(hProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static path for callers that already hold an ApiConfig; it applies the same null check without
   * needing a factory instance.
   */
  public static VolleyManager create(AppModule2 module, ApiConfig apiConfig) {
    return Preconditions.checkNotNull(module.provideApiService(apiConfig), "Cannot return null from a non-@Nullable @Provides method");
  }
}
