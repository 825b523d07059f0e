/*
 * Hosts a React Native plugin inside an AndroidX fragment. onCreate reads the ExtensionInfo from
 * the arguments, registers the fragment as event listener with the application's
 * ReactManagerOwner, and starts the view model's download. The resulting DownloadState goes
 * through showState, which either shows an error or builds a ReactInstanceManager and mounts the
 * module in the ReactRootView. The host activity must be an AppCompatActivity that also implements
 * DefaultHardwareBackBtnHandler, and it forwards back and menu keys through handleBackPress and
 * handleKeyDown. Resume, pause and destroy are relayed to the instance manager, and viewDidAppear
 * and viewDidDisappear are emitted to JS.
 */
package me.welretor.reactsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.shell.MainReactPackage;
import com.imagepicker.ImagePickerPackage;
import com.inprogress.reactnativeyoutube.ReactNativeYouTube;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;

import org.reactnative.camera.RNCameraPackage;

import java.io.File;

import me.welretor.reactsdk.model.ExtensionInfo;

public class ReactPluginFragment extends androidx.fragment.app.Fragment implements PermissionAwareActivity, ActionBarCallbacks {

    /**
     * Package-private and filled in by ReactPluginInjector.injectHost; it must be set before
     * onCreateView, which reads its base bundle key for the action bar color, and before
     * startReactApp hands it to SdkReactPackage.
     */
    ReactPluginHost pluginHost;
    /**
     * Orientation read in onResume and handed back in onPause, because the fragment forces
     * portrait only while it is resumed.
     */
    private int savedOrientation;
    private TextView errorMessageView;
    private ProgressBar progressBar;
    private ReactRootView reactRootView;
    private ReactInstanceManager reactInstanceManager;
    private ReactPluginViewModel viewModel;
    private LiveData<ReactPluginViewModel.DownloadState> downloadState;
    private String moduleName;
    private ExtensionInfo extension;
    private PermissionListener permissionListener;
    private SdkReactPackage reactPackage;
    /**
     * True once showState has acted on a state; onCreateView resets it, so each new view handles
     * at most one state.
     */
    private boolean stateHandled;
    /**
     * Limits the native-module error toast to one per fragment instance, however many exceptions
     * the handler receives.
     */
    private boolean errorReported = false;

    /**
     * Handles the first value it receives and then unregisters itself, so a later change of the
     * LiveData is not observed. The two error states additionally broadcast the error action to
     * the app.
     */
    private Observer<ReactPluginViewModel.DownloadState> stateObserver = new Observer<ReactPluginViewModel.DownloadState>() {
        @Override
        public void onChanged(ReactPluginViewModel.DownloadState state) {
            showState(state);
            downloadState.removeObserver(stateObserver);
            if (state == ReactPluginViewModel.DownloadState.ERROR_EXTENSION_BASE_VERSION_NOT_SUPPORTED || state == ReactPluginViewModel.DownloadState.ERROR_DOWNLOAD_FAILED) {
                broadcastError();
            }
        }
    };

    /**
     * The extension travels as a Serializable under "REACT_EXTENSION", so a fragment the system
     * recreates from its arguments can read it back in getExtension.
     */
    public static ReactPluginFragment newInstance(ExtensionInfo extension) {
        ReactPluginFragment fragment = new ReactPluginFragment();
        Bundle args = new Bundle();
        args.putSerializable("REACT_EXTENSION", extension);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Whenever an instance manager exists, the press goes to React Native and this reports it
     * handled; with none yet, false lets the activity do its default back action.
     */
    public boolean handleBackPress() {
        if (this.reactInstanceManager != null) {
            this.reactInstanceManager.onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * On API 23 and above, when overlays are not allowed, this opens the system overlay settings
     * screen for this package under request code 1235; otherwise it does nothing.
     */
    public void requestOverlayPermission() {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1
                && !Settings.canDrawOverlays(getContext())) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName())), 1235);
        }
    }

    /**
     * The menu key opens the React Native developer options dialog, but only once startReactApp
     * has created the instance manager.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && this.reactInstanceManager != null) {
            this.reactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return false;
    }

    @Override
    public void setTitle(final String title) {
        // Title changes are dropped while the fragment is not resumed or its activity is gone or
        // finishing. The update is posted with runOnUiThread so callers on other threads can use
        // it.
        if (!isResumed()) {
            return;
        }
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if(activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setTitle(title);
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(title);
                }
            }
        });
    }

    @Override
    public void setNavigationBarHidden(final boolean hidden) {
        // Same guards as setTitle; the toggle only has an effect when the activity has a support
        // action bar.
        if (!isResumed()) {
            return;
        }
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if(activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    if (hidden) {
                        actionBar.hide();
                    } else {
                        actionBar.show();
                    }
                }
            }
        });
    }

    @Override
    @TargetApi(23)
    public int checkPermission(String permission, int pid, int uid) {
        return getActivity().checkPermission(permission, pid, uid);
    }

    @Override
    @TargetApi(23)
    public int checkSelfPermission(String permission) {
        return getActivity().checkSelfPermission(permission);
    }

    @Override
    @TargetApi(23)
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Only one listener is kept, so a second request made before the first result replaces it.
        this.permissionListener = listener;
        // The two-argument Fragment overload is used so the result is delivered to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1235 is the overlay settings request, so returning from settings checks again and
        // reopens the screen if overlays are still not allowed.
        if (requestCode == 1235) {
            requestOverlayPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The listener is cleared only when it returns true; a result it does not consume with
        // request code 1234 leads to the overlay permission check instead.
        if (this.permissionListener != null
            && this.permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            this.permissionListener = null;
        } else if (requestCode == 1234) {
            requestOverlayPermission();
        }
    }

    @Override
    @TargetApi(23)
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity().getApplicationContext();
        // The application object must implement ReactManagerOwner; with any other application the
        // fragment fails at creation.
        if (!(context instanceof ReactManagerOwner)) {
            throw new RuntimeException("ExampleReact SDK can be used only with Example App");
        }
        ((ReactManagerOwner) context).setEventListener(this);
        extension = getExtension();
        // Without an extension or a bundle URL, the activity finishes and viewModel and
        // downloadState stay null; onCreateView copes with the null downloadState.
        if (extension == null || org.apache.commons.lang3.StringUtils.isEmpty(extension.getBundleUrl(getResources()))) {
            Toast.makeText(getContext(), R.string.Error_loading_plugin, Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }

        this.viewModel = ViewModelProviders.of(this).get(ReactPluginViewModel.class);
        // moduleName holds the whole bundle URL here; startReactApp extracts the real module name
        // from its module query parameter.
        moduleName = extension.getBundleUrl(getResources());

        // Needs viewModel and moduleName, so it runs after both are assigned and before
        // downloadExtension.
        restoreDownloadState(savedInstanceState);
        downloadState = viewModel.downloadExtension(extension);
        // Observing with the fragment as lifecycle owner means delivery starts only once the
        // fragment is started.
        downloadState.observe(this, stateObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stateHandled = false;
        // The layout must provide react_view, progressBar and error_message, which showError and
        // startReactApp use later.
        View view = inflater.inflate(R.layout.dd_react, container, false);

        reactRootView = view.findViewById(R.id.react_view);
        progressBar = view.findViewById(R.id.progressBar);
        errorMessageView = view.findViewById(R.id.error_message);

        // setHasOptionsMenu is called only when a support action bar exists, which lets the home
        // button reach onOptionsItemSelected.
        ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle((CharSequence) null);
            actionBar.setBackgroundDrawable(new ColorDrawable(ReactUtils.parseColorOrDefault(pluginHost.getBaseBundleKey(), R.color.action_bar_background, getContext())));
            setHasOptionsMenu(true);
        }
        // Renders a state that is already known when the view is built; stateHandled then turns
        // the observer's later call into a no-op.
        showState(downloadState != null ? downloadState.getValue() : null);

        return view;
    }

    private void showState(ReactPluginViewModel.DownloadState state) {
        // Null and DOWNLOADING leave the progress bar showing, and nothing happens once a state
        // has been handled for this view.
        if (state == null || state == ReactPluginViewModel.DownloadState.DOWNLOADING || stateHandled) {
            return;
        }

        switch (state) {
            case ERROR_EXTENSION_BASE_VERSION_NOT_SUPPORTED:
                showError(getString(R.string.This_version_of_the_app_only_supports_extensions_targeting_version_X_Please_contact_customer_support, getString(R.string.react_plugin_base_bundle_version)));
                break;
            case ERROR_DOWNLOAD_FAILED:
                showError(getString(R.string.Error_loading_plugin));
                break;
            // A stale module is started exactly like a ready one.
            case MODULE_READY_BUT_STALE:
            case MODULE_READY:
                startReactApp(moduleName);
                break;
        }
        stateHandled = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The current orientation is saved first so onPause can hand it back after portrait has
        // been forced here.
        savedOrientation = getActivity().getResources().getConfiguration().orientation;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The instance manager is null until startReactApp runs, so an early resume only changes
        // the orientation.
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostResume(getActivity(), (DefaultHardwareBackBtnHandler) getActivity());
            // The event is emitted only when a React context with an active catalyst instance
            // exists, that is once the JS bundle is running.
            if (hasActiveReactContext()) {
                reactPackage.getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("viewDidAppear", null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the enum ordinal; restoreDownloadState maps it back with values()[index], so
        // reordering the DownloadState constants changes what saved states mean.
        outState.putInt("ReactModuleDownloaded", downloadState.getValue().ordinal());
    }

    @Override
    public void onPause() {
        getActivity().setRequestedOrientation(savedOrientation);
        super.onPause();
        if (reactInstanceManager != null) {
            // viewDidDisappear is emitted before onHostPause, while the React host is still
            // resumed.
            if (hasActiveReactContext()) {
                reactPackage.getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("viewDidDisappear", null);
            }
            reactInstanceManager.onHostPause(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The root view is unmounted before the instance manager is destroyed, and both are nulled
        // so later calls skip them.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(getActivity());
            reactInstanceManager.destroy();
            reactInstanceManager = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button is treated like the back key.
        if (item.getItemId() == android.R.id.home) {
            return handleBackPress();
        }
        return false;
    }

    private void restoreDownloadState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // -1 marks a bundle saved without a download state, which leaves the view model untouched.
        int index = savedInstanceState.getInt("ReactModuleDownloaded", -1);
        if (index == -1) {
            return;
        }
        ReactPluginViewModel.DownloadState state = ReactPluginViewModel.DownloadState.values()[index];
        viewModel.setModuleState(moduleName, state);
    }

    /**
     * The error replaces the React view and progress bar; it assumes onCreateView has already
     * found these views.
     */
    private void showError(String message) {
        reactRootView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorMessageView.setText(message);
    }

    /**
     * True only when an instance manager exists and its current React context has an active
     * catalyst instance.
     */
    private boolean hasActiveReactContext() {
        return reactInstanceManager != null
                && reactInstanceManager.getCurrentReactContext() != null
                && reactInstanceManager.getCurrentReactContext().hasActiveCatalystInstance();
    }

    private void startReactApp(String url) {
        String moduleName = ReactUtils.getModuleName(url);
        boolean isDevServer = ReactUtils.isDevServerUrl(url);
        progressBar.setVisibility(View.INVISIBLE);
        // Kept in a field so onResume and onPause can reach its React context to emit events.
        reactPackage = new SdkReactPackage(pluginHost, this);

        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(getActivity().getApplication())
                .addPackage(new MainReactPackage())
                .addPackage(new RNFetchBlobPackage())
                .addPackage(new RNCameraPackage())
                .addPackage(new ReactNativeYouTube())
                .addPackage(new ReactVideoPackage())
                .addPackage(new AsyncStoragePackage())
                .addPackage(new RNCWebViewPackage())
                .addPackage(new ImagePickerPackage())
                .addPackage(new com.capriza.reactlibrary.a_2())
                .addPackage(reactPackage)
                .setUseDeveloperSupport(isDevServer)
                .setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
                    // Every exception is logged, but the toast appears only once per fragment and
                    // only while the activity is alive. It is posted to the UI thread because the
                    // handler may run on another thread.
                    @Override
                    public void handleException(Exception e) {
                        Log.e("ReactPluginFragment", e.getMessage(), e);
                        Activity activity = getActivity();
                        if(errorReported || activity == null || activity.isFinishing()){
                            return;
                        }
                        errorReported = true;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), R.string.Error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .setInitialLifecycleState(LifecycleState.RESUMED);

        // In dev-server mode the overlay permission is requested, and the bundle is named by asset
        // name and JS main module path rather than by a local file.
        if (isDevServer) {
            requestOverlayPermission();
            reactInstanceManager = builder
                    .setBundleAssetName("index.android.bundle")
                    .setJSMainModulePath("index.android")
                    .build();
            reactRootView.startReactApplication(reactInstanceManager, moduleName, extension.getInitialProperties());
        } else {
            // The local bundle path comes from getBundleFile; a missing file shows a toast,
            // finishes the activity and leaves reactInstanceManager null.
            File file = ReactUtils.getBundleFile(url, getContext());
            if (file == null || !file.exists()) {
                Toast.makeText(getContext(), R.string.File_not_found, Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return;
            }

            // For module "chat" the JS main module path becomes "chat.android", and the bundle is
            // loaded from the local file path.
            builder.setJSMainModulePath(
                    org.apache.commons.lang3.StringUtils.trim(moduleName + ".android"))
                    .setJSBundleFile(file.getPath());
            reactInstanceManager = builder
                    .build();

            reactRootView.startReactApplication(reactInstanceManager, moduleName, extension.getInitialProperties());
        }

        // Resumes the host right away because the download usually finishes after onResume has
        // already run, when no instance manager existed yet.
        reactInstanceManager.onHostResume(getActivity(), (DefaultHardwareBackBtnHandler) getActivity());
    }

    /**
     * Returns null when the fragment has no arguments, which onCreate treats as a load error.
     */
    private ExtensionInfo getExtension() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        return (ExtensionInfo) args.getSerializable("REACT_EXTENSION");
    }

    /**
     * Sends a broadcast Intent with the package-scoped error action, so receivers in the app can
     * react to a failed extension load.
     */
    private void broadcastError() {
        Context context = getContext();
        Intent intent = new Intent(getErrorAction(context));
        context.sendBroadcast(intent);
    }

    /**
     * For a package "org.sample.host" this yields "org.sample.host.REACT_EXTENSION_ERROR".
     */
    public static String getErrorAction(Context context) {
        return context.getPackageName() + ".REACT_EXTENSION_ERROR";
    }
}
