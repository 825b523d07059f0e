/*
 * Dagger factory for a String that AppModule2.provideApiKey builds from an ApiConfig obtained
 * through the injected provider; a null key raises an exception.
 */
package me.welretor.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.api.impl.request.ApiConfig;

public final class ProvideStringFactory implements Factory<String> {
  private final AppModule2 module;

  private final Provider<ApiConfig> hProvider;

  public ProvideStringFactory(AppModule2 module, Provider<ApiConfig> hProvider) {
    this.module = module;
    this.hProvider = hProvider;
  }

  @Override public String get() {
    return provideString();
  }

  public String provideString() {
    // The provider is queried on every call, so each get() resolves the ApiConfig afresh before
    // deriving the string.
    return Preconditions.checkNotNull(module.provideApiKey(hProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideStringFactory create(AppModule2 module, Provider<ApiConfig> hProvider) {
    return new ProvideStringFactory(module, hProvider);
  }
}
