/*
 * Wraps DatabaseModule.provideDatabase as a Factory of AppDatabase and checks each result for null
 * before returning it. The static create calls the module immediately and returns the database
 * itself, so a caller that needs a Factory must use the constructor.
 */
package me.welretor.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.welretor.db.AppDatabase;

public final class ProvideDatabaseFactory implements Factory<AppDatabase> {
  private final DatabaseModule module;

  public ProvideDatabaseFactory(DatabaseModule module) {
    this.module = module;
  }

  @Override
  public AppDatabase get() {
    return provideDatabase();
  }

  public AppDatabase provideDatabase() {
    return Preconditions.checkNotNull(module.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppDatabase create(DatabaseModule module) {
    return Preconditions.checkNotNull(module.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
