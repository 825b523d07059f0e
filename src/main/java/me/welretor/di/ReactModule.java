/*
 * Module that builds the ReactPluginHost as a ReactBridgeModule over the stored Context.
 */
package me.welretor.di;

import android.content.Context;

import me.welretor.react.ReactBridgeModule;
import me.welretor.reactsdk.ReactPluginHost;

public class ReactModule {

    private Context context;

    public ReactModule(Context context) {
        this.context = context;
    }

     /**
      * Package-private; each call creates a new bridge, with no caching.
      */
     ReactPluginHost createReactClient() {
        ReactPluginHost reactClient = new ReactBridgeModule(context);
        return reactClient;
    }

}
