/*
 * Produces a ChatService from ServiceModule using an ApiConfig taken from the supplied Provider.
 * Each get() calls configProvider.get() first, then ServiceModule.provideEntityService with that
 * config, and then rejects a null result. When the provider is a ProvideApiClientFactory, this
 * means the properties asset is read again on every call. The static create takes a ready config
 * and returns the service itself.
 */
package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.api.impl.request.ApiConfig;
import me.welretor.api.model.v2.services.ChatService;

import javax.inject.Provider;

public final class ProvideEntityServiceFactory implements Factory<ChatService> {
  private final ServiceModule module;
  private final Provider<ApiConfig> configProvider;

  public ProvideEntityServiceFactory(ServiceModule module, Provider<ApiConfig> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public ChatService get() {
    return provideEntityService();
  }

  public ChatService provideEntityService() {
    return Preconditions.checkNotNull(module.provideEntityService(configProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ChatService create(ServiceModule module, ApiConfig config) {
    return Preconditions.checkNotNull(module.provideEntityService(config), "Cannot return null from a non-@Nullable @Provides method");
  }
}
