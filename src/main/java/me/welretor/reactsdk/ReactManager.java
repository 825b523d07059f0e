/*
 * Holds one process-wide ReactInstanceManager, built from a bundle file on disk with a fixed set
 * of packages plus the bindings package for the host. Native-module call exceptions set a flag and
 * are posted to the main thread, where weakly held ErrorListeners are notified in the order they
 * were added. The manager registers itself with the application, which must implement
 * ReactManagerOwner. getInstance builds a manager only on the first call or after reset.
 */
package me.welretor.reactsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.imagepicker.ImagePickerPackage;
import com.inprogress.reactnativeyoutube.ReactNativeYouTube;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;

import org.reactnative.camera.RNCameraPackage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReactManager {
    private ReactInstanceManager reactInstanceManager;
    /**
     * Package-visible so ReactSdkInjector can assign it.
     */
    ReactPluginHost reactSdk;
    private Context appContext;
    private Handler mainHandler;
    /**
     * Weak references let listeners be garbage-collected without removeListener; cleared entries
     * are pruned during removal and notification.
     */
    private List<WeakReference<ErrorListener>> listeners = new ArrayList<>();
    /**
     * Set on the first native error and never cleared in this class; after reset, the next
     * getInstance gives a new instance that starts at false.
     */
    private boolean nativeErrorOccurred;
    private static ReactManager instance;

    private ReactManager(Context appContext, File bundleFile) {
        // Keeps the application context, so the singleton does not hold on to an Activity that is
        // passed in.
        this.appContext = appContext.getApplicationContext();
        ((ReactManagerOwner)this.appContext.getApplicationContext()).setReactManager(this);
        // Main-looper handler used to move error notification from the failing thread to the main
        // thread.
        this.mainHandler = new Handler(this.appContext.getMainLooper());
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                                                                  .setApplication((Application) appContext.getApplicationContext())
                                                                  .addPackage(new MainReactPackage())
                                                                  .addPackage(new RNFetchBlobPackage())
                                                                  .addPackage(new RNCameraPackage())
                                                                  .addPackage(new ReactNativeYouTube())
                                                                  .addPackage(new ReactVideoPackage())
                                                                  .addPackage(new RNCWebViewPackage())
                                                                  .addPackage(new AsyncStoragePackage())
                                                                  .addPackage(new ImagePickerPackage())
                                                                  .addPackage(new com.capriza.reactlibrary.a_2())
                                                                  .addPackage(new SdkReactPackage(reactSdk, null))
                                                                  .setUseDeveloperSupport(false)
                                                                  .setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
            @Override
            public void handleException(final Exception e) {
                nativeErrorOccurred = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyListeners(e);
                    }
                });
            }
        })
                                                                  .setInitialLifecycleState(LifecycleState.RESUMED)
                                                                  .setJSBundleFile(bundleFile.getPath());
        // Checks the original argument, not the stored application context, so an Activity passed
        // in becomes the current activity.
        if (appContext instanceof Activity) {
            builder.setCurrentActivity((Activity) appContext);
        }

        this.reactInstanceManager = builder.build();
    }

    /**
     * The arguments matter only when no instance exists; later calls return the existing manager
     * even with a different context or bundle file.
     */
    public static ReactManager getInstance(Context appContext, File bundleFile) {
        if (instance == null) {
            instance = new ReactManager(appContext, bundleFile);
        }
        return instance;
    }

    /**
     * Only drops the static reference; the previous manager and its ReactInstanceManager are not
     * torn down here.
     */
    @Deprecated
    public static void reset() {
        instance = null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public void addListener(ErrorListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Removes at most the first entry that refers to this exact object, pruning cleared entries
     * found before it.
     */
    public void removeListener(ErrorListener listener) {
        Iterator<WeakReference<ErrorListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ErrorListener currentListener = iterator.next().get();
            if (currentListener == null) {
                iterator.remove();
            } else if (currentListener == listener) {
                iterator.remove();
                break;
            }
        }
    }

    public boolean hasNativeError() {
        return nativeErrorOccurred;
    }

    /**
     * Called only from the runnable posted to mainHandler, so listeners run on the main thread; a
     * listener that throws stops the rest.
     */
    private void notifyListeners(Exception e) {
        Iterator<WeakReference<ErrorListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ErrorListener currentListener = iterator.next().get();
            if (currentListener == null) {
                iterator.remove();
            } else {
                currentListener.onError(e);
            }
        }
    }

    public interface ErrorListener {
        void onError(Exception e);
    }
}
