/*
 * Writes the ApiConfig directly into WebOAuthActivity's package-visible oauthConfig field.
 */
package me.welretor;

import me.welretor.api.impl.request.ApiConfig;

public final class WebOAuthActivityInjector {
  public static void setOAuthClient(WebOAuthActivity target, ApiConfig client) {
    target.oauthConfig = client;
  }
}
