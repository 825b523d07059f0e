/*
 * Supplies an AuthProvider to the Dagger graph by asking UtilModule.getUtil, and throws
 * NullPointerException naming the non-@Nullable rule if that returns null.
 */
package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.util.auth.AuthProvider;

public final class ProvideUtilFactory implements Factory<AuthProvider> {
  private final UtilModule utilModule;

  public ProvideUtilFactory(UtilModule utilModule) {
    this.utilModule = utilModule;
  }

  @Override public AuthProvider get() {
    return provideUtil();
  }

  public AuthProvider provideUtil() {
    return Preconditions.checkNotNull(utilModule.getUtil(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Performs the same lookup as provideUtil, but uses the module passed in rather than a stored
   * field.
   */
  public static AuthProvider create(UtilModule utilModule) {
    return Preconditions.checkNotNull(utilModule.getUtil(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
