/*
 * Lets callers outside this package assign the AuthProvider that DownloadFileService uses for
 * download auth headers.
 */
package me.welretor.cache.offlinefile;

import me.welretor.util.auth.AuthProvider;

public final class DownloadServiceHeaders {

  public static void setHeaderProvider(DownloadFileService service, AuthProvider headerProvider) {
    service.headerProvider = headerProvider;
  }
}
