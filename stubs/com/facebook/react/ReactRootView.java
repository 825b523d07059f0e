// Stand-in for React Native 0.59.3's com.facebook.react.ReactRootView (the real artifact is not served and needs
// a JS engine's native code). A plain FrameLayout that attaches to a ReactInstanceManager under a JS module name
// with its initial properties; no JS renders into it. Written from ReactPluginFragment, ReactActivityCard and
// DDResizeReactRootView.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets up the manager's React context on first use, then attaches this view to it. */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        this.appProperties = initialProperties;
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
        reactInstanceManager.attachRootView(this);
    }

    public void unmountReactApplication() {
        if (reactInstanceManager != null) {
            reactInstanceManager.detachRootView(this);
            reactInstanceManager = null;
        }
    }

    public void setAppProperties(Bundle appProperties) {
        this.appProperties = appProperties;
    }



    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }
}
