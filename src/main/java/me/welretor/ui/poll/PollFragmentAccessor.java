package me.welretor.ui.poll;

import me.welretor.cache.CacheStore;

/**
 * Sets the package-private cache field of a {@link PollFragment}.
 */
public final class PollFragmentAccessor {

    /**
     * Lets callers outside this package set the fragment's package-private cache field.
     */
    public static void setCache(PollFragment fragment, CacheStore store) {
        fragment.pollCache = store;
    }
}
