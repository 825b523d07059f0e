/*
 * Supplies PollApiService through a Factory built on ServiceModule.provideNetworkService, which
 * constructs a new service object per call, so every get() yields a separate instance. A null from
 * the module throws NullPointerException, and create() just returns a new factory.
 */
package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.api.model.v2.services.impl.PollApiService;

public final class ProvideNetworkServiceFactory implements Factory<PollApiService> {
  private final ServiceModule module;

  public ProvideNetworkServiceFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public PollApiService get() {
    return provideNetworkService();
  }

  public PollApiService provideNetworkService() {
    return Preconditions.checkNotNull(module.provideNetworkService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideNetworkServiceFactory create(ServiceModule module) {
    return new ProvideNetworkServiceFactory(module);
  }
}
