package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.api.impl.request.ApiConfig;
import me.welretor.api.model.v2.services.ChatService;

import javax.inject.Provider;

/**
 * Both fields are never assigned, so only the static create path can be used without a
 * NullPointerException.
 */
public final class ProvideEntityServiceFactory implements Factory<ChatService> {
  private ServiceModule module;
  private Provider<ApiConfig> configProvider;

  @Override
  public ChatService get() {
    return provideEntityService();
  }

  public ChatService provideEntityService() {
    return Preconditions.checkNotNull(module.provideEntityService(configProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Calls the module at once and returns the service, not a factory.
   */
  public static ChatService create(ServiceModule module, ApiConfig config) {
    return Preconditions.checkNotNull(module.provideEntityService(config), "Cannot return null from a non-@Nullable @Provides method");
  }
}
