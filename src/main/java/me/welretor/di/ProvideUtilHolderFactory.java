/*
 * Dagger factory that hands out UtilModule's UtilHolder, raising an exception if the module
 * returns null.
 */
package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideUtilHolderFactory implements Factory<UtilModule.UtilHolder> {

  private final UtilModule utilModule;

  public ProvideUtilHolderFactory(UtilModule utilModule) {
    this.utilModule = utilModule;
  }

  @Override public UtilModule.UtilHolder get() {
    return provideUtilHolder();
  }


  public UtilModule.UtilHolder provideUtilHolder() {
    // UtilModule caches its holder after the first call, so repeated get() calls return the same
    // initialized instance.
    return Preconditions.checkNotNull(utilModule.getUtilHolder(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideUtilHolderFactory create(UtilModule utilModule) {
    return new ProvideUtilHolderFactory( utilModule);
  }

}
