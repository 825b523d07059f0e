/*
 * Dagger factory that yields a ReactPluginHost by asking ReactModule to build one on every get();
 * a null result from the module becomes an exception instead of being returned.
 */
package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.reactsdk.ReactPluginHost;

public final class ProvideReactFactory implements Factory<ReactPluginHost> {
  private final ReactModule module;

  public ProvideReactFactory(ReactModule module) {
    this.module = module;
  }

  @Override public ReactPluginHost get() {
    return provideReact();
  }


  public ReactPluginHost provideReact() {
    return Preconditions.checkNotNull(module.createReactClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideReactFactory create(ReactModule module) {
    return new ProvideReactFactory(module);
  }

}
