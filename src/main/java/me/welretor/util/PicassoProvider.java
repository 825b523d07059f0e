/*
 * Keeps one Picasso instance, built lazily on an OkHttp client whose AuthInterceptor adds an
 * Authorization header to requests for URLs the AuthProvider trusts.
 */
package me.welretor.util;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import me.welretor.WelreTorApplication;
import me.welretor.util.auth.AuthProvider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PicassoProvider {

    private static Picasso picasso = null;

    /**
     * Each call builds a fresh client and replaces the stored instance; getPicasso calls it only
     * while no instance exists.
     */
    public static void initPicasso(Context context) {
        OkHttpClient okClient = new OkHttpClient.Builder() //
                .addInterceptor(new AuthInterceptor()) //
                .build();
        picasso = new Picasso.Builder(context) //
                .downloader(new OkHttp3Downloader(okClient)) //
                .build();
    }

    public static Picasso getPicasso(Context context) {
        if (picasso == null) {
            initPicasso(context);
        }
        return picasso;
    }

    public static class AuthInterceptor implements Interceptor {

        /**
         * Filled by the configuration's inject call in the constructor, or later by AuthBinder;
         * intercept needs it set.
         */
        AuthProvider authProvider;

        public AuthInterceptor() {
            WelreTorApplication.getInstance().getConfiguration().inject(this);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Untrusted URLs go out unchanged, so the token from getToken is sent only with URLs
            // that isTrustedUrl accepts.
            if (!authProvider.isTrustedUrl(request.url().url())) {
                return chain.proceed(request);
            }
            return chain.proceed(chain.request().newBuilder() //
                    .addHeader("Authorization", authProvider.getToken()) //
                    .build());
        }
    }
}
