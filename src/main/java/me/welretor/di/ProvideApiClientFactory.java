/*
 * Adapts AppModule.provideApiConfig to a Factory, so each get() reads the properties asset again
 * through the module. Because that method returns null on an IOException, a read failure surfaces
 * here as a NullPointerException.
 */
package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.api.impl.request.ApiConfig;

public final class ProvideApiClientFactory implements Factory<ApiConfig> {
  private final AppModule module;

  public ProvideApiClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ApiConfig get() {
    return provideApiConfig();
  }

  public ApiConfig provideApiConfig() {
    return Preconditions.checkNotNull(module.provideApiConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideApiClientFactory create(AppModule module) {
    return new ProvideApiClientFactory(module);
  }
}
