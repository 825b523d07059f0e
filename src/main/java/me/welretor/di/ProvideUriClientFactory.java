/*
 * Builds a WebSocketManager from ServiceModule with an ApiConfig taken from the Provider on every
 * get(). The chain is configProvider.get(), then provideUriClient, which parses the config's media
 * base URL with URI.create. A malformed URL therefore throws IllegalArgumentException before the
 * null check runs. The static create takes a ready config and returns the manager itself.
 */
package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.api.impl.request.ApiConfig;
import me.welretor.api.realtime.WebSocketManager;

import javax.inject.Provider;

public final class ProvideUriClientFactory implements Factory<WebSocketManager> {
  private final ServiceModule module;
  private final Provider<ApiConfig> configProvider;

  public ProvideUriClientFactory(ServiceModule module, Provider<ApiConfig> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public WebSocketManager get() {
    return provideUriClient();
  }

  public WebSocketManager provideUriClient() {
    return Preconditions.checkNotNull(module.provideUriClient(configProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static WebSocketManager create(ServiceModule module, ApiConfig config) {
    return Preconditions.checkNotNull(module.provideUriClient(config), "Cannot return null from a non-@Nullable @Provides method");
  }
}
