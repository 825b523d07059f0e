/*
 * Assigns the host to an existing ReactManager without rebuilding its instance.
 */
package me.welretor.reactsdk;

public final class ReactSdkInjector {
    public static void inject(final ReactManager manager, final ReactPluginHost reactSdk) {
        manager.reactSdk = reactSdk;
    }
}
