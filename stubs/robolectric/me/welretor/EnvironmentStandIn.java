package me.welretor;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The device's download cache directory (Environment.getDownloadCacheDirectory, where
 * CachedTileProvider keeps the map tiles' HTTP cache): a directory of the test's own, where the
 * platform's code would name the host's /cache. The rest is Robolectric's ShadowEnvironment. Every
 * test class takes it (robolectric.properties).
 */
@Implements(Environment.class)
public class EnvironmentStandIn extends ShadowEnvironment {

    @Implementation
    protected static File getDownloadCacheDirectory() {
        return RuntimeEnvironment.getTempDirectory().createIfNotExists("download-cache").toFile();
    }
}
