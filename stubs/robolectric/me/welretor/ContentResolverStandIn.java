package me.welretor;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands a change to the observers of the uris below the changed one, as a device's content service
 * does: a change to content://x/user reaches a loader watching content://x/user/group/0. Robolectric's
 * own shadow only tells the changed uri's observers and those of the uris above it that watch
 * descendants. Every test takes it: src/test/resources/robolectric.properties lists it under shadows,
 * so resolvers made before a test class starts have it too.
 */
@Implements(ContentResolver.class)
public class ContentResolverStandIn extends ShadowContentResolver {

    private static final Map<ContentObserver, Uri> observed = new ConcurrentHashMap<>();

    @Implementation
    @Override
    protected void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        super.registerContentObserver(uri, notifyForDescendants, observer);
        observed.put(observer, uri);
    }

    @Implementation
    @Override
    protected void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer, int userHandle) {
        super.registerContentObserver(uri, notifyForDescendants, observer, userHandle);
        observed.put(observer, uri);
    }

    @Implementation
    @Override
    protected void unregisterContentObserver(ContentObserver observer) {
        super.unregisterContentObserver(observer);
        observed.remove(observer);
    }

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        String below = uri.getPath() + "/";
        observed.forEach((watcher, watched) -> {
            if (watcher != observer && uri.getAuthority().equals(watched.getAuthority())
                    && watched.getPath() != null && watched.getPath().startsWith(below)) {
                watcher.dispatchChange(false, uri);
            }
        });
    }

    /** Forgets the observers; Robolectric resets its own shadow's state after each test. */
    @Resetter
    public static void reset() {
        observed.clear();
    }
}
