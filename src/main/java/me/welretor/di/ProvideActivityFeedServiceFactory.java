/*
 * Wraps ServiceModule.provideActivityFeedService in a Factory. Both get() and
 * provideActivityFeedService() call the module afresh each time, and they throw
 * NullPointerException with the given message if it returns null. create() only builds the factory
 * and calls nothing yet.
 */
package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.api.model.v2.services.ActivityFeedService;

public final class ProvideActivityFeedServiceFactory implements Factory<ActivityFeedService> {
  private final ServiceModule module;

  public ProvideActivityFeedServiceFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public ActivityFeedService get() {
    return provideActivityFeedService();
  }

  public ActivityFeedService provideActivityFeedService() {
    return Preconditions.checkNotNull(module.provideActivityFeedService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideActivityFeedServiceFactory create(ServiceModule module) {
    return new ProvideActivityFeedServiceFactory(module);
  }
}
