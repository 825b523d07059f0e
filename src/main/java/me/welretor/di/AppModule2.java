/*
 * Supplies context-bound objects: a job manager and a VolleyManager, both obtained through
 * getInstance on the held Context, and a session token read from ApiConfig.
 */
package me.welretor.di;

import android.content.Context;
import dagger.Module;
import dagger.Provides;
import javax.inject.Singleton;
import me.welretor.api.callback.VolleyManager;
import me.welretor.api.impl.request.ApiConfig;
import me.welretor.jobs.JobManagerSingleton;

@Module
public class AppModule2 {
  private final Context context;

  public AppModule2(Context context) {
    this.context = context;
  }

  @Provides
  JobManagerSingleton provideHelper() {
    return JobManagerSingleton.getInstance(context);
  }

  @Provides
  VolleyManager provideApiService(ApiConfig apiHelper) {
    return VolleyManager.getInstance(context, apiHelper);
  }

  @Provides
  @Singleton
  String provideApiKey(ApiConfig apiHelper) {
    return apiHelper.getSessionToken();
  }
}
