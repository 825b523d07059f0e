/*
 * Exposes a native module to JavaScript whose methods mostly forward to a ReactPluginHost. Results
 * come back through error-first callbacks: the first argument is an error message or null, and the
 * second is the result. Most methods call the host directly on the calling thread.
 * refreshAccessToken and queryLocal instead run their host call in a background
 * CallableCallbackTask tied to the React context. Title and navigation-bar requests go to an
 * optional ActionBarCallbacks, and getConstants copies host state into the constants map that
 * JavaScript reads when the module loads.
 */
package me.welretor.reactsdk;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.GuardedAsyncTask;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DDReactBindingsModule extends ReactContextBaseJavaModule {
    /**
     * May be null; setTitle and setNavigationBarHidden check it before each use.
     */
    private ActionBarCallbacks mActionBarCallBacks;
    private ReactPluginHost mReactSDK;
    private ReactApplicationContext mContext;
    private static final String TAG = DDReactBindingsModule.class.getSimpleName();
    /**
     * Package-visible; SdkReactPackage creates one instance per React context it is given.
     */
    DDReactBindingsModule(ReactApplicationContext context, ReactPluginHost reactSdk, ActionBarCallbacks actionBarCallbacks) {
        super(context);
        mContext = context;
        mReactSDK = reactSdk;
        mActionBarCallBacks = actionBarCallbacks;
    }

    /**
     * Replies with the host's plugin name as the result; any exception from the host becomes the
     * error argument, with a null result.
     */
    @ReactMethod
    public void requestAccessToken(Callback callback) {
        try{
            callback.invoke(null, mReactSDK.getPluginName());
        } catch (Exception e){
            callback.invoke(e.getMessage(), null);
        }
    }

    /**
     * Calls the host's reload with no callback; nothing is caught here, so an exception from
     * reload propagates out of this method.
     */
    @ReactMethod
    public void logOut() {
        mReactSDK.reload();
    }

    /**
     * The callback is kept by the host's load callback and fired later: with no arguments on
     * success, or with an error string on failure. Only a failure while registering is reported at
     * once and logged.
     */
    @ReactMethod
    public void triggerDataSync(final Callback callback)
    {
        try
        {
            mReactSDK.registerLoadCallback(new ReactUtils.LoadCallback() {
                @Override
                public void onLoaded()
                {
                    // The cast passes a null array as the whole varargs parameter rather than one
                    // null element.
                    callback.invoke((Object[]) null);
                }
                @Override
                public void onFailed()
                {
                    callback.invoke("Error while syncing data");
                }
            });
        }
        catch (Exception e)
        {
            callback.invoke(e.getLocalizedMessage());
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Replies with the host's isCached answer for the given string; host exceptions become the
     * error argument.
     */
    @ReactMethod
    public void canOpenURL(String str, Callback callback) {
        try{
            callback.invoke(null, mReactSDK.isCached(str));
        } catch (Exception e){
            callback.invoke(e.getMessage(), null);
        }
    }

    /**
     * Passes the string to the host's deleteFile; failures are only logged, and JavaScript gets no
     * result either way.
     */
    @ReactMethod
    public void openURL(String url)
    {
        try
        {
            mReactSDK.deleteFile(url);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Reads the host's bundle content off the calling thread; the callback receives the content
     * string, or the exception message with null.
     */
    @ReactMethod
    public void refreshAccessToken(Callback callback) {
        Callable<String> callable = new Callable<String> () {
            public String call() throws Exception {
                return fetchBundleContent();
            }
                private String fetchBundleContent() throws Exception {
                    return mReactSDK.getBundleContent();
                }
        };

        // execute returns at once, so this method finishes before the callback fires; AsyncTask's
        // default executor runs queued tasks one after another.
        new CallableCallbackTask<>(mContext, callable, callback).execute();
    }

    /**
     * Does nothing when no ActionBarCallbacks was supplied; exceptions thrown by the
     * implementation are logged and not returned to JavaScript.
     */
    @ReactMethod
    public void setTitle(String title) {
        try{
            if (mActionBarCallBacks != null) {
                mActionBarCallBacks.setTitle(title);
            }
        } catch (Exception e){
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Only flag is forwarded; animated is not passed on.
     */
    @ReactMethod
    public void setNavigationBarHidden(boolean flag, boolean animated) {
        try{
            if (mActionBarCallBacks != null) {
                mActionBarCallBacks.setNavigationBarHidden(flag);
            }
        } catch (Exception e){
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Converts the host config JSON into a bridge map before replying. Only JSONException is
     * caught, so other exceptions from the host propagate instead of reaching the callback.
     */
    @ReactMethod
    public void getCurrentUser(Callback callback)
    {
        try
        {
            JSONObject config = mReactSDK.getConfig();
            WritableMap writableMap = ReactUtils.toWritableMap(config);
            callback.invoke(null, writableMap);
        }
        catch (JSONException e){
            callback.invoke(e.getMessage(), null);
        }
    }

    /**
     * Replies with the host's base bundle key. There is no error path, so if the host throws, the
     * callback is never invoked.
     */
    @ReactMethod
    public void getPrimaryColor(Callback callback)
    {
        callback.invoke(null, mReactSDK.getBaseBundleKey());
    }

    /**
     * Forwards the flag unchanged to the host's setDevMode.
     */
    @ReactMethod
    public void dismissLandingPage(boolean flag)
    {
        mReactSDK.setDevMode(flag);
    }

    /**
     * Same pattern as getCurrentUser, but converts the host state object; only JSONException
     * reaches the callback.
     */
    @ReactMethod
    public void getCurrentEvent(Callback callback) {
        try{
            JSONObject state = mReactSDK.getState();
            WritableMap writableMap = ReactUtils.toWritableMap(state);
            callback.invoke(null, writableMap);
        } catch (JSONException e){
            callback.invoke(e.getMessage(), null);
        }
    }

    /**
     * These five log methods each forward the name and detail, without conversion or error
     * handling, to a different host emit method: user actions to emitEvent, card views to
     * emitChange, checkpoints to emitDeviceEvent, page views to emitUpdate and states to
     * emitNotification.
     */
    @ReactMethod
    public void logUserAction(String event, ReadableMap detail) {
        mReactSDK.emitEvent(event, detail);
    }

    @ReactMethod
    public void logCardView(String title, ReadableMap detail) {
        mReactSDK.emitChange(title, detail);
    }

    @ReactMethod
    public void logCheckpoint(String checkpoint, ReadableMap detail) {
        mReactSDK.emitDeviceEvent(checkpoint, detail);
    }

    @ReactMethod
    public void logPageView(String pageView, ReadableMap detail) {
        mReactSDK.emitUpdate(pageView, detail);
    }

    @ReactMethod
    public void logState(String state, ReadableMap detail) {
        mReactSDK.emitNotification(state, detail);
    }

    /**
     * Runs a host record query in the background and returns the result's string form through the
     * callback. Selection, sortBy, limit and offset pass through unchanged.
     */
    @ReactMethod
    public void queryLocal(final String table,
                           ReadableArray readableArrayColumns,
                           final String selection,
                           ReadableArray readableArrayArgs,
                           final String sortBy,
                           final int limit,
                           final int offset,
                           Callback callback)
    {
        // Conversion happens here on the calling thread, before the task starts, so the callable
        // captures plain final String arrays; a null bridge array becomes an empty array.
        final String[] columnArray = readableArrayToArray(readableArrayColumns);
        final String[] argArray = readableArrayToArray(readableArrayArgs);
        Callable<String> callable = new Callable<String> () {
            public String call() throws Exception {
                return fetchRecords();
            }
                private String fetchRecords() throws Exception {
                    return mReactSDK.queryRecords(table, columnArray, selection, argArray, sortBy, limit, offset).toString();
                }
        };

        new CallableCallbackTask<>(mContext, callable, callback).execute();
    }

    /**
     * Builds the constants that JavaScript reads as properties of the module. Entries are added
     * one by one inside a single try, so an exception keeps the entries already put and drops the
     * rest. For example, if getConfig throws, only currentEvent survives from the block. bundleURL
     * is the path of the app's internal files directory.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        try {
            constants.put("currentEvent", ReactUtils.toWritableMap(mReactSDK.getState()));
            constants.put("currentUser", ReactUtils.toWritableMap(mReactSDK.getConfig()));
            constants.put("configuration", mReactSDK.getPlatformKey());
            constants.put("bundleURL", mContext.getFilesDir().toString());
            constants.put("apiRootURL", mReactSDK.getVersion());
            constants.put("primaryColor", mReactSDK.getBaseBundleKey());
            String clientVer = mReactSDK.getBaseBundleVersion();
            constants.put("clientVersion", clientVer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // always set, with a trailing slash, even if the block above failed
        constants.put("apiRootURL", mReactSDK.getVersion() + "/");
        // A host version of abc is returned as abc/ under apiRootURL, replacing any value from the
        // try block. A getVersion failure at that last put is outside the try and escapes
        // getConstants.
        return constants;
    }

    private static WritableMap toMap(JSONObject object) throws JSONException {
        WritableMap map = new WritableNativeMap();

        for (Iterator<String> keysItr = object.keys(); keysItr.hasNext(); ) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value == null) {
                map.putNull(key);
            } else if (value instanceof JSONArray) {
                WritableArray x = (WritableArray) toList((JSONArray) value);
                map.putArray(key, x);
            } else if (value instanceof JSONObject) {
                map.putMap(key, toMap((JSONObject) value));
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            }
        }

        return map;
    }

    private static WritableArray toList(JSONArray array) throws JSONException {
        WritableArray list = Arguments.createArray();

        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);

            if (value instanceof JSONArray) {
                list.pushArray((WritableArray) toList((JSONArray) value));
            } else if (value instanceof JSONObject) {
                list.pushMap((WritableMap) toMap((JSONObject) value));
            } else if (value instanceof String) {
                list.pushString((String) value);
            } else if(value instanceof Double) {
                list.pushDouble((Double) value);
            } else if (value instanceof Boolean) {
                list.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                list.pushInt((Integer) value);
            }
        }

        return list;
    }

    /**
     * Copies each entry with getString. A null array yields a zero-length array, so the host query
     * never receives null for columns or arguments.
     */
    private String[] readableArrayToArray(ReadableArray readableArray) {

        if (readableArray == null)
            return new String[] {};

        String[] array = new String[readableArray.size()];

        for (int i = 0; i < readableArray.size(); i++) {
            array[i] = readableArray.getString(i);
        }

        return array;
    }

    /**
     * The name under which JavaScript finds this module among the native modules.
     */
    @Override
    public String getName() {
        return "DDBindings";
    }

    /**
     * Runs a Callable on a background thread through GuardedAsyncTask and reports the outcome
     * through an error-first callback.
     */
    private static class CallableCallbackTask<T> extends GuardedAsyncTask<Void, Void> {

        private Callable<T> callable;
        private Callback callback;

        CallableCallbackTask(ReactContext reactContext, Callable<T> callable, Callback callback) {
            super(reactContext);

            this.callable = callable;
            this.callback = callback;
        }

        @Override
        protected void doInBackgroundGuarded(Void... params) {
            try {
                T value = callable.call();
                callback.invoke(null, value);
            } catch (Exception e) {
                callback.invoke(e.getMessage(), null);
            }
        }
    }
}
