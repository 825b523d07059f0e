/*
 * Assigns an ApiConfig to the apiService field of a given ReactBridgeModule from outside that
 * module.
 */
package me.welretor.react;

import me.welretor.api.impl.request.ApiConfig;

public final class ReactBridgeInjector {
  public static void setApiService(ReactBridgeModule module, ApiConfig apiConfig) {
    module.apiService = apiConfig;
  }

}
