/*
 * Connects a React layer to the app's Android services. It returns the stored access token,
 * refreshing it first in one path, and queries a local content provider, turning the rows into
 * JSON. It parses deep links and starts activities for them, serializes the current user, session
 * and configuration with Gson, and sends named events to a metric builder. The application context
 * is kept so that resolvers and activities do not depend on a screen. apiService is set by
 * injection in the constructor, so every method that uses it relies on that step.
 */
package me.welretor.react;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;

import java.util.Map;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.auth.CredentialStore;
import me.welretor.api.auth.SharedPrefCredentialStore;
import me.welretor.api.auth.TokenRefresher;
import me.welretor.api.impl.deeplink.DeepLinkRouter;
import me.welretor.api.impl.request.ApiConfig;
import me.welretor.api.model.v2.services.DataDumpUpdater;
import me.welretor.events.DismissLandingPageEvent;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.AppBundle;
import me.welretor.model.AppConfiguration;
import me.welretor.model.DeepLink;
import me.welretor.reactsdk.ReactPluginHost;
import me.welretor.reactsdk.ReactUtils;
import me.welretor.reactsdk.model.EventDetails;
import me.welretor.ui.CacheRetainFragment;
import me.welretor.ui.logout.LogoutActivity;
import me.welretor.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactBridgeModule implements ReactPluginHost {
  private Context context;
  ApiConfig apiService;
  private Gson gson;
  private final Uri contentUri;

  public ReactBridgeModule(Context context) {
    // The next line casts this context to WelreTorApplication, so the application object must be
    // of that type; the injection there is what sets apiService.
    this.context = context.getApplicationContext();
    ((WelreTorApplication)this.context).getConfiguration().inject(this);
    this.gson = ImageUtils.createGson();
    // Base URI for every query; queryRecords adds a Table parameter on each call, so table "users"
    // targets react_query_local?Table=users.
    this.contentUri = Uri.parse("content://" + this.context.getResources().getString(R.string.provider_authority)).buildUpon().appendPath("react_query_local").build();
  }

  @Override
  public String getPluginName() {
    // Reads the token exactly as stored, with no refresh, unlike getBundleContent.
    CredentialStore credentialStore = new SharedPrefCredentialStore(this.context);
    Logger.debug("DD", "returning token");
    return credentialStore.getCredentials().getAccessToken();
  }

  @Override
  public String getBundleContent() {
    CredentialStore store = new SharedPrefCredentialStore(this.context);
    // refreshToken runs before the credentials are read, so the token returned is whatever the
    // refresher left in the store; it uses the injected apiService.
    TokenRefresher refresher = new TokenRefresher(store,this.apiService);
    refresher.refreshToken();
    return store.getCredentials().getAccessToken();
  }

  @Override
  public JSONArray queryRecords(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder, int limit, int offset) throws Exception {
    Uri contentUri = this.contentUri.buildUpon().appendQueryParameter("Table", table).build();
    // Limit and offset are appended to the sort clause, so sortOrder "name" with limit 20 and
    // offset 40 is sent as "name LIMIT 20 OFFSET 40".
    Cursor cursor = this.context.getContentResolver().query(contentUri, projection,selection, selectionArgs, sortOrder + " LIMIT "+limit + " OFFSET "+offset);
    // A null cursor gives null, not an empty array, so callers must handle both results.
    if (cursor == null) {
      return null;
    }
    JSONArray ret;
    try {
      ret = new JSONArray();
      while (cursor.moveToNext()) {
        ret.put(this.cursorToJson(cursor));
      }
    }
    finally {
      // Runs even when converting a row throws JSONException, so the cursor is always released.
      cursor.close();
    }

    return ret;
  }

  private JSONObject cursorToJson(Cursor cursor) throws JSONException {
    JSONObject ret = new JSONObject();
    int totalColumn = cursor.getColumnCount();
    String[] columnNames = cursor.getColumnNames();
    for( int i = 0 ; i < totalColumn ; i++ )
    {
      // Each column is copied according to its runtime type; a type outside these five cases adds
      // no key.
      switch (cursor.getType(i)) {
        case Cursor.FIELD_TYPE_NULL:
          // Android's JSONObject.put with a null value removes the key, so null columns are absent
          // from the row object.
          ret.put(columnNames[i], null);
          break;
        case Cursor.FIELD_TYPE_STRING:
          ret.put(columnNames[i], cursor.getString(i));
          break;
        case Cursor.FIELD_TYPE_FLOAT:
          ret.put(columnNames[i], cursor.getDouble(i));
          break;
        case Cursor.FIELD_TYPE_INTEGER:
          ret.put(columnNames[i], cursor.getLong(i));
          break;
        case Cursor.FIELD_TYPE_BLOB:
          ret.put(columnNames[i], cursor.getBlob(i));
          break;

      }
    }
    return ret;
  }

  @Override
  public boolean isCached(String link) throws Exception {

    DeepLink deepLink = DeepLinkRouter.parseLink(link);
    // True for any link that parses to a type other than ERROR; no cache is consulted.
    return this.isNotErrorType(deepLink.getType());
  }

  private boolean isNotErrorType(DeepLink.LinkType type) {
    return type != DeepLink.LinkType.ERROR;
  }

  @Override
  public void deleteFile(String s) throws Exception {
    DeepLink deepLink = DeepLinkRouter.parseLink(s);
    DeepLink.LinkType type = deepLink.getType();

    // Links that parse to ERROR are ignored without starting anything.
    if (isNotErrorType(type)) {
      Intent intent = DeepLinkRouter.createIntent(s, this.context, null);
      // LEAVE_EVENT intents get an extra marking a forced exit; all other types are started in a
      // new task that stays out of recents.
      if (type == DeepLink.LinkType.LEAVE_EVENT) {
        intent.putExtra("USER_FORCED_TO_EXIT_EVENT_ARG", true);
      } else {
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            | Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
    }
  }

  @Override
  public JSONObject getConfig() throws JSONException {
    me.welretor.model.UserProfile user = AppPreferences.getCurrentUser(this.context);
    ReactUserProfile profile = new ReactUserProfile(user);
    // The profile is wrapped, serialized with the Gson built by ImageUtils, then parsed back into
    // a JSONObject.
    return new JSONObject(this.gson.toJson(profile, ReactUserProfile.class));
  }

  @Override
  public JSONObject getState() throws JSONException {
    AppBundle bundle = SessionHolder.getInstance(this.context).getSession();
    // Only the six session fields copied by toEventDetails are exposed.
    return new JSONObject(this.gson.toJson(this.toEventDetails(bundle)));
  }

  @Override
  public String getVersion() {
    return this.apiService.getSecureBaseUrl();
  }

  @Override
  public String getPlatformKey() {
    // Assumes a current session exists; the whole configuration is returned as a JSON string.
    AppConfiguration configuration = SessionHolder.getInstance(this.context).getSession().getConfiguration();
    return this.gson.toJson(configuration);
  }

  @Override
  public String getBaseBundleKey() {
    return AppPreferences.getPrimaryColor(this.context);
  }

  @Override
  public void reload() {
    // Starts the logout activity rather than reloading anything in place.
    this.context.startActivity(LogoutActivity.createIntent(this.context));
  }

  @Override
  public void emitEvent(String name, ReadableMap params) {
    // The five emit methods differ only in metric type: action, checkpoint, state, view and
    // impression.
    this.trackEvent("action", name, params);
  }

  @Override
  public void emitDeviceEvent(String name, ReadableMap params) {
    this.trackEvent("checkpoint", name, params);
  }

  @Override
  public void emitNotification(String name, ReadableMap params) {
    this.trackEvent("state", name, params);
  }

  @Override
  public void emitUpdate(String name, ReadableMap params) {
    this.trackEvent("view", name, params);
  }

  @Override
  public void emitChange(String name, ReadableMap params) {
    this.trackEvent("impression", name, params);
  }

  @Override
  public void setDevMode(boolean visible) {
    // Posts the flag as a DismissLandingPageEvent.
    DismissLandingPageEvent.Poster.post(visible);
  }

  @Override
  public String getBaseBundleVersion() {
    return "9.1.0.0";
  }

  /**
   * Copies every entry of params as a property before the identifier is set and the metric is
   * sent; params must not be null.
   */
  public void trackEvent(String type, String name, ReadableMap params) {
    MetricBuilder builder = MetricBuilder.create();
    builder.withMetricType(type);
    for (Map.Entry<String, Object> entry :
        params.toHashMap().entrySet()) {
      builder.withProperty(entry.getKey(), entry.getValue());
    }
    builder.withIdentifier(name);
    builder.send();
  }

  @Override
  public void registerLoadCallback(final ReactUtils.LoadCallback callback) {
    // onLoaded fires on each update and onFailed on each error; onComplete does nothing.
    DataDumpUpdater.refreshDataDump(new CacheRetainFragment.ResultCallback (){

      @Override
      public void onUpdate(Bundle data) {
        callback.onLoaded();
      }

      @Override
      public void onError(Bundle data) {
        callback.onFailed();
      }

      @Override
      public void onComplete() {

      }
    });
  }

  /**
   * Maps the session's id, bundle id, name, description and dates onto the object the React side
   * receives.
   */
  private EventDetails toEventDetails(AppBundle session) {
    EventDetails details = new EventDetails();
    details.setBundleId(session.getBundleId());
    details.setEventId(session.getId());
    details.setDescription(session.getDescription());
    details.setName(session.getName());
    details.setStartDate(session.getStartDate());
    details.setEndDate(session.getEndDate());
    return details;
  }
}
