/*
 * Hands the tile provider the auth provider it uses to build tile requests.
 */
package me.welretor.ui.map;

import me.welretor.util.auth.AuthProvider;

public final class TileCacheInjector {

    public static void injectCache(final CachedTileProvider tileCache, final AuthProvider authProvider) {
        tileCache.requestBuilder = authProvider;
    }
}
