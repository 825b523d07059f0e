// Stand-in for React Native 0.59.3's com.facebook.react.bridge.GuardedAsyncTask (the real artifact is not served):
// an AsyncTask whose background work runs in doInBackgroundGuarded; a RuntimeException thrown there goes to the
// ReactContext's native-module exception handler instead of crashing the worker. Used by DDReactBindingsModule.
package com.facebook.react.bridge;

import android.os.AsyncTask;

public abstract class GuardedAsyncTask<Params, Progress> extends AsyncTask<Params, Progress, Void> {
    private final ReactContext reactContext;

    protected GuardedAsyncTask(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    @Override
    @SafeVarargs
    protected final Void doInBackground(Params... params) {
        try {
            doInBackgroundGuarded(params);
        } catch (RuntimeException e) {
            reactContext.handleException(e);
        }
        return null;
    }

    protected abstract void doInBackgroundGuarded(Params... params);
}
