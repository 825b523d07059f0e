/*
 * Assigns an AuthProvider to an AuthInterceptor's package-visible field from outside the
 * interceptor.
 */
package me.welretor.util;

import me.welretor.util.auth.AuthProvider;

public final class AuthBinder {

    public static void bindAuthProvider(PicassoProvider.AuthInterceptor authInterceptor, AuthProvider authProvider) {
        authInterceptor.authProvider = authProvider;
    }
}
