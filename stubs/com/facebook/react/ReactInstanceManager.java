// Stand-in for React Native 0.59.3's com.facebook.react.ReactInstanceManager (the real artifact is not served and
// needs a JS engine's native code). No JavaScript runs: the manager keeps what its callers (ReactManager,
// ReactPluginFragment, ReactActivityCard, ReactRootView) hand in, sets up a ReactApplicationContext with the
// packages' native modules when the first root view starts, follows the host activity's lifecycle and sends back
// presses to the activity's default handler, as a JS app that handles none of them would.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private final String jsBundleFile;
    private final String bundleAssetName;
    private final String jsMainModulePath;
    private final boolean useDeveloperSupport;
    private final NativeModuleCallExceptionHandler nativeModuleCallExceptionHandler;
    private final List<ReactRootView> attachedRootViews = new ArrayList<>();
    private final List<ViewManager> viewManagers = new ArrayList<>();
    private LifecycleState lifecycleState;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;
    private volatile ReactContext currentReactContext;
    private boolean hasStartedCreatingInitialContext;

    ReactInstanceManager(Application application, Activity currentActivity, List<ReactPackage> packages,
                         String jsBundleFile, String bundleAssetName, String jsMainModulePath,
                         boolean useDeveloperSupport, LifecycleState initialLifecycleState,
                         NativeModuleCallExceptionHandler nativeModuleCallExceptionHandler) {
        this.application = application;
        this.currentActivity = currentActivity;
        this.packages = new ArrayList<>(packages);
        this.jsBundleFile = jsBundleFile;
        this.bundleAssetName = bundleAssetName;
        this.jsMainModulePath = jsMainModulePath;
        this.useDeveloperSupport = useDeveloperSupport;
        this.lifecycleState = initialLifecycleState;
        this.nativeModuleCallExceptionHandler = nativeModuleCallExceptionHandler;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /**
     * Sets up the React context: a ReactApplicationContext whose native modules and view managers come from the
     * packages, in the order they were added. Runs on the calling thread, since there is no bundle to load; an
     * exception from a package goes to the native-module exception handler when one was given.
     */
    public void createReactContextInBackground() {
        // React Native asserts that the initial context is created only once. This stub has no
        // such check, so every call builds a new context and adds the view managers again.
        hasStartedCreatingInitialContext = true;
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        reactContext.setNativeModuleCallExceptionHandler(nativeModuleCallExceptionHandler);
        List<NativeModule> modules = new ArrayList<>();
        try {
            for (ReactPackage reactPackage : packages) {
                modules.addAll(reactPackage.createNativeModules(reactContext));
                viewManagers.addAll(reactPackage.createViewManagers(reactContext));
            }
        } catch (RuntimeException e) {
            reactContext.handleException(e);
        }
        reactContext.initializeWithModules(modules);
        currentReactContext = reactContext;
    }

    public boolean hasStartedCreatingInitialContext() {
        return hasStartedCreatingInitialContext;
    }

    public void attachRootView(ReactRootView rootView) {
        // Only records the view. React Native also attaches it to the instance and starts its app
        // there once a context exists.
        if (!attachedRootViews.contains(rootView)) {
            attachedRootViews.add(rootView);
        }
    }

    public void detachRootView(ReactRootView rootView) {
        attachedRootViews.remove(rootView);
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }



    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        this.defaultBackButtonImpl = defaultBackButtonImpl;
        this.currentActivity = activity;
        this.lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        // The activity is ignored here, whereas React Native checks that it is the current
        // activity.
        this.lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    /** Only the current activity's destruction counts; another activity going away leaves the state as it is. */
    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            this.lifecycleState = LifecycleState.BEFORE_CREATE;
            this.currentActivity = null;
            this.defaultBackButtonImpl = null;
        }
    }

    /**
     * The back press goes to JS as the "hardwareBackPress" event; as no JS handler can consume it, the activity's
     * default back handling runs, as it does when there is no context at all.
     */
    public void onBackPressed() {
        ReactContext reactContext = currentReactContext;
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("hardwareBackPress", null);
        }
        if (defaultBackButtonImpl != null) {
            defaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /** The developer menu (reload, remote JS debugging) belongs to the JS dev tooling, which the stand-in lacks. */
    public void showDevOptionsDialog() {
    }

    /** Tears the instance down: its context, root views and view managers are let go. */
    public void destroy() {
        currentReactContext = null;
        attachedRootViews.clear();
        viewManagers.clear();
        hasStartedCreatingInitialContext = false;
    }
}
