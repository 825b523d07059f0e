// Stand-in for the support library's android.support.v4.util.LruCache (com.android.support:support-v4,
// not served by the registries here), which birbit's android-priority-jobqueue 2.0.1 calls (constructor,
// get, put). It is the platform's android.util.LruCache under the old name.
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
