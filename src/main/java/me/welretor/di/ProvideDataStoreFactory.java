/*
 * Supplies a JobManagerSingleton to the Dagger graph by delegating to the module's provideHelper,
 * and throws NullPointerException with the given message if that returns null.
 */
package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.jobs.JobManagerSingleton;

public final class ProvideDataStoreFactory implements Factory<JobManagerSingleton> {
  private final AppModule2 module;

  public ProvideDataStoreFactory(AppModule2 module) {
    this.module = module;
  }

  @Override public JobManagerSingleton get() {
    return provideDataStore();
  }

  /**
   * Each call asks the module again, so whether callers share one instance depends on
   * provideHelper.
   */
  public JobManagerSingleton provideDataStore() {
    return Preconditions.checkNotNull(module.provideHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
  public static JobManagerSingleton create(AppModule2 module) {
    return Preconditions.checkNotNull(module.provideHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

}
