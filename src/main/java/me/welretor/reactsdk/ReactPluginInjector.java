/*
 * Lets callers set a fragment's package-private pluginHost field.
 */
package me.welretor.reactsdk;

public final class ReactPluginInjector {

    public static void injectHost(ReactPluginFragment pluginFragment, ReactPluginHost pluginHost) {
        pluginFragment.pluginHost = pluginHost;
    }
}
