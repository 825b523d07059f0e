/*
 * Runs a LinkedIn OAuth sign-in from redirect URLs handed in by the hosting screen, then loads the
 * member's profile and reports back through LoginCallback. A redirect is checked for an error
 * marker and a matching state value. Its code is then formatted with the app's credentials into a
 * token request URL. A background task trades that URL for an access token, stores the token,
 * fetches the profile and builds a result Intent on the worker thread. The step field lets only
 * the first valid redirect start an exchange; with saveProfile set, results are pushed to the
 * server before the callback fires, while postShare uses the stored token on its own.
 */
package me.welretor.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ProgressDialogListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.LinkedInProfile;
import me.welretor.model.UserProfile;
import me.welretor.net.HttpClient;
import me.welretor.ui.SaveItemTask;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class LinkedInLogin {

    /**
     * Starts as AUTHORIZING and switches to ACCESS_TOKEN once a redirect passes the state check;
     * nothing switches it back, so later redirects on the same instance are ignored.
     */
    enum LoginStep {
        AUTHORIZING,
        ACCESS_TOKEN
    }

    /**
     * Receives null when the flow fails, otherwise an Intent carrying MODE 2 plus USER and TOKEN
     * extras.
     */
    public interface LoginCallback {
        void onResult(Intent result);
    }

    private Activity activity;
    private WelreTorApplication app;
    private LoginCallback callback;

    /**
     * When true, results are routed through saveUserAndNotify, and the import task also stores the
     * merged user locally.
     */
    private boolean saveProfile;

    private String requestUrl;
    private LoginStep step = LoginStep.AUTHORIZING;
    private String callbackUrl;
    /**
     * Callback URL encoded for use as a query value inside the token URL; it stays null if
     * encoding throws.
     */
    private String encodedCallbackUrl;

    public LinkedInLogin(Activity activity, LoginCallback loginCallback) {
        this.activity = activity;
        app = (WelreTorApplication) activity.getApplication();
        callback = loginCallback;
        callbackUrl = app.getLinkedinOauthCallbackUrl();
        try {
            // UTF-8 form encoding, so for example ":" becomes "%3A" and "/" becomes "%2F".
            encodedCallbackUrl = URLEncoder.encode(callbackUrl, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.error("Problems Encoding callback", ex);
        }
    }

    public void setSaveProfile(boolean saveProfile) {
        this.saveProfile = saveProfile;
    }

    public void onLinkedInRedirect(String url) {
        Uri uri = Uri.parse(url);

        // The substring test catches an error parameter only when it directly follows the question
        // mark; in that case the flow ends with null whatever the current step.
        if (url.contains("?error")) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }

        if (step == LoginStep.AUTHORIZING) {
            String temporaryCode = uri.getQueryParameter("code");
            // Parse the temporary code from the redirectUrl
            String state = uri.getQueryParameter("state");
            // The state must equal this fixed value exactly; a missing state is null and also
            // fails here, ending the flow with a null result.
            if (!"25475892".equals(state)) {
                Logger.warning("State codes don't match");
                if (callback != null) {
                    callback.onResult(null);
                }
                return;
            }
            // Perform the Code exchange for an access token
            step = LoginStep.ACCESS_TOKEN;
            // The arguments fill the template's placeholders in this order: code, encoded
            // callback, application id, secret.
            requestUrl = String.format(app.getLinkedinAccessTokenUrl(),
                    temporaryCode, encodedCallbackUrl,
                    app.getLinkedinApplicationId(), app.getLinkedinApplicationSecret());
            // The exchange runs off the main thread, and the result comes back through
            // onPostExecute.
            new TokenExchangeTask().execute(requestUrl);
        }
    }

    /**
     * Static, so it needs no login instance and relies on a token stored by an earlier exchange.
     */
    public static void postShare(String message) {
        new PostShareTask().execute(message);
    }

    /**
     * With a known token the task skips the exchange and goes straight to the profile fetch.
     */
    public void importProfile(String token) {
        new ProfileImportTask(token).execute();
    }

    /**
     * Same checks as onLinkedInRedirect, but the exchange feeds ProfileImportTask, so the whole
     * profile is merged into the current user rather than only the LinkedIn id.
     */
    public void onRedirectImport(String url) {
        Uri uri = Uri.parse(url);

        if (url.contains("?error")) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }

        if (step == LoginStep.AUTHORIZING) {
            String temporaryCode = uri.getQueryParameter("code");
            // Parse the temporary code from the redirectUrl
            String state = uri.getQueryParameter("state");
            if (!"25475892".equals(state)) {
                Logger.warning("State codes don't match");
                if (callback != null) {
                    callback.onResult(null);
                }
                return;
            }
            // Perform the Code exchange for an access token
            step = LoginStep.ACCESS_TOKEN;
            requestUrl = String.format(app.getLinkedinAccessTokenUrl(),
                    temporaryCode, encodedCallbackUrl,
                    app.getLinkedinApplicationId(), app.getLinkedinApplicationSecret());
            // A null token makes the task first exchange the code in requestUrl for one.
            new ProfileImportTask(null).execute(requestUrl);
        }
    }

    /**
     * Reloads the current user from preferences instead of reading the USER extra. With a blank
     * first or last name it skips the server and delivers the intent unchanged. The error branch
     * still delivers the original intent, so the caller gets a result either way.
     */
    private void saveUserAndNotify(final Intent intent) {
        UserProfile user = AppPreferences.getCurrentUser(app);
        if (StringUtils.isBlank(user.getFirstName2()) || StringUtils.isBlank(user.getLastName2())) {
            callback.onResult(intent);
            return;
        }

        ApiFacade.saveUser(user, new ProgressDialogListener<UserProfile>(activity, R.string.profile_updating) {

            @Override
            public void handleSuccess(ApiResponse<UserProfile> response) {
                UserProfile updatedUser = response.getValue();
                // A non-blank local image URL replaces whatever the server response carries.
                if (StringUtils.isNotBlank(user.getImageUrl())) {
                    updatedUser.setImageUrl(user.getImageUrl());
                }
                ((WelreTorApplication) LinkedInLogin.this.activity.getApplication()).saveUser(updatedUser);
                // Updates both the application's copy and the saved item, then swaps the USER
                // extra for the server's version.
                new SaveItemTask(LinkedInLogin.this.activity.getApplicationContext()).execute(new UserProfile[]{updatedUser});
                intent.putExtra("USER", updatedUser);
                callback.onResult(intent);
            }

            @Override
            public void handleError(StatusCodeError error) {
                Toast.makeText(LinkedInLogin.this.activity, R.string.error_user_update, Toast.LENGTH_SHORT).show();
                callback.onResult(intent);
            }

        });
    }

    /**
     * The token argument is not read here. For example, with the clock at 1000000 ms and expiresIn
     * "3600", the metric's ExpirationDate is 1003600; non-numeric input leaves it at 0.
     */
    private void trackLogin(String token, String expiresIn) {
        long expirationDateMilliseconds = 0;
        try {
            expirationDateMilliseconds = Long.valueOf(expiresIn);
            expirationDateMilliseconds += Calendar.getInstance().getTimeInMillis();
        } catch (NumberFormatException nfe) {
            Logger.warning("Problems parsing " + expiresIn);
        }

        MetricBuilder.create()
                .withMetricType("checkpoint")
                .withIdentifier("eventProfileChoiceSuccess")
                .withProperty("ExpirationDate", expirationDateMilliseconds)
                .send();
    }

    /**
     * Returns the token only for a successful status with a non-empty body. getString throws if
     * access_token or expires_in is missing, so either gap returns null and nothing is stored.
     */
    private String requestAccessToken(String requestUrl) {
        HttpClient client = new HttpClient();
        try {
            Response response = client.get(requestUrl);

            // The body is read before the status check, so it is consumed on failures too.
            String json = response.body().string();
            if (response.isSuccessful() && !StringUtils.isEmpty(json)) {
                JSONObject jsonToken = new JSONObject(json);
                String token = jsonToken.getString("access_token");
                trackLogin(token, jsonToken.getString("expires_in"));
                // Stored after tracking, so PostShareTask can later read it from preferences.
                AppPreferences.setLinkedinAccessToken(app, token);
                return token;
            }

        } catch (IOException | JSONException ex) {
            Logger.error("Problems requesting Access Token", ex);
        }

        return null;
    }

    private LinkedInProfile fetchProfile(String token) {
        HttpClient client = new HttpClient();
        try {
            // %1$s inserts the field selector into the path, giving for example
            // ".../v1/people/~:(id,first-name,...)?format=json"; the token goes in a Bearer
            // header.
            Request request = HttpClient.RequestBuilder.of(String.format(app.getLinkedinApiUrl() + "/v1/people/~:(%1$s)?format=json",
                    "id,first-name,last-name,positions,picture-url,picture-urls::(original),public-profile-url"))
                    .addHeader("Authorization", "Bearer " + token).build();

            Response response = client.execute(request);
            String json = response.body().string();
            if (response.isSuccessful() && !StringUtils.isEmpty(json)) {
                Gson gson = new Gson();
                Type type = new TypeToken<LinkedInProfile>() {
                }.getType();
                return gson.fromJson(json, type);
            }

        } catch (Exception ex) {
            // Catches every exception, so malformed JSON from Gson also yields null instead of
            // escaping the worker thread.
            Logger.error("Problems importing LinkedIn Profile", ex);
        }

        return null;
    }

    /**
     * Only non-empty LinkedIn values overwrite user fields, so existing data survives blanks. The
     * LinkedIn id and the connected flag are always set, even when the public URL is null.
     */
    private void applyLinkedInProfile(UserProfile user, LinkedInProfile profile) {
        if (!StringUtils.isEmpty(profile.getFirstName())) {
            user.setFirstName(profile.getFirstName());
        }

        if (!StringUtils.isEmpty(profile.getLastName())) {
            user.setLastName(profile.getLastName());
        }

        LinkedInProfile.Positions pos = profile.getPositions();
        if (pos != null) {
            List<LinkedInProfile.Position> posList = pos.getValues();
            if (posList != null && posList.size() > 0) {
                // Company and title come from the first listed position only; an empty or missing
                // list leaves both untouched.
                LinkedInProfile.Position topPosition = posList.get(0);
                LinkedInProfile.ProfileName dest = topPosition.getCompany();
                if (dest != null) {
                    String companyName = dest.getName();
                    if (!StringUtils.isEmpty(companyName)) {
                        user.setCompany(companyName);
                    }
                }

                String title = topPosition.getTitle();
                if (!StringUtils.isEmpty(title)) {
                    user.setTitle(title);
                }

            }
        }

        String imageUrl = profile.getPictureUrl();
        if (!StringUtils.isEmpty(imageUrl)) {
            user.setImageUrl(imageUrl);
        }

        if (!StringUtils.isEmpty(profile.getEmailAddress())) {
            user.setEmailAddress(profile.getEmailAddress());
        }

        user.setLinkedInId(profile.getPublicProfileUrl());
        user.setOAuthConnectedToLinkedIn(true);
    }

    /**
     * Inner, non-static task that reaches the outer activity and callback directly, which is why
     * the leak lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class TokenExchangeTask extends AsyncTask<String, Void, Intent> {

        @Override
        protected Intent doInBackground(String... params) {
            return buildExchangeResult(params);
        }

        @Override
        protected void onPostExecute(Intent result) {
            deliverResult(result);
        }

        /**
         * Runs on the worker thread and returns null if the activity is gone or the exchange
         * fails. If only the profile fetch fails, the result still carries the token and the user
         * as stored.
         */
        protected Intent buildExchangeResult(String... params) {
            Intent result = null;
            if (!UiUtils.isActivityAlive(activity)) {
                return null;
            }

            String requestUrl = params[0];
            String token = requestAccessToken(requestUrl);
            if (token != null) {
                // Make the call to linkedin to load the user data
                LinkedInProfile profile = fetchProfile(token);

                UserProfile user = AppPreferences.getCurrentUser(activity);
                // This path writes just the LinkedIn id and connected flag, kept with the existing
                // password token; names, company and title are not merged here.
                if (user != null && profile != null) {
                    user.setLinkedInId(profile.getPublicProfileUrl());
                    user.setOAuthConnectedToLinkedIn(true);
                    AppPreferences.storeUserWithPasswordToken(app, user, AppPreferences.getPasswordToken(activity));
                }

                result = new Intent()
                        .putExtra("MODE", 2)
                        .putExtra("USER", user)
                        .putExtra("TOKEN", token);
            }

            return result;
        }

        /**
         * Runs on the main thread. If the activity has died, the result is dropped and the
         * callback is never called.
         */
        protected void deliverResult(Intent result) {
            if (UiUtils.isActivityAlive(activity)) {
                if (saveProfile && result != null) {
                    saveUserAndNotify(result);
                } else {
                    callback.onResult(result);
                }
            }
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class ProfileImportTask extends AsyncTask<String, Void, Intent> {

        private String token;

        /**
         * A null token means params[0] must hold a token request URL to exchange first.
         */
        ProfileImportTask(String token) {
            this.token = token;
        }

        @Override
        protected Intent doInBackground(String... params) {
            return buildImportResult(params);
        }

        @Override
        protected void onPostExecute(Intent result) {
            deliverResult(result);
        }

        /**
         * Returns null when the activity is gone, the exchange fails, there is no current user or
         * the profile fetch fails. An exchanged token is kept in the field.
         */
        protected Intent buildImportResult(String... params) {
            if (!UiUtils.isActivityAlive(activity)) {
                return null;
            }

            if (token == null) {
                token = requestAccessToken(params[0]);
                if (token == null) {
                    return null;
                }
            }

            UserProfile user = AppPreferences.getCurrentUser(app);
            LinkedInProfile profile = fetchProfile(token);
            if (user != null && profile != null) {
                applyLinkedInProfile(user, profile);
                // The merged user is stored locally only when saveProfile is set; otherwise it
                // exists just in the returned Intent.
                if (saveProfile) {
                    AppPreferences.saveUserWithPasswordToken(app, user, AppPreferences.getPasswordToken(app));
                }
                Intent result = new Intent();
                result.putExtra("MODE", 2);
                result.putExtra("USER", user);
                result.putExtra("TOKEN", token);
                return result;
            }

            return null;
        }

        /**
         * Null results reach the callback only if one was supplied; non-null results follow the
         * same saveProfile routing as the exchange task.
         */
        protected void deliverResult(Intent result) {
            if (UiUtils.isActivityAlive(activity)) {
                if (result == null) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                } else if (saveProfile) {
                    saveUserAndNotify(result);
                } else {
                    callback.onResult(result);
                }
            }
        }

    }

    /**
     * Static, so it holds no activity; the token is read through the application singleton.
     */
    private static class PostShareTask extends AsyncTask<String, Void, Void> {
        public final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        @Override
        protected Void doInBackground(String... params) {
            return publishShare(params);
        }

        protected Void publishShare(String... params) {
            HttpClient client = new HttpClient();
            ResponseBody body = null;
            try {
                String message = params[0];

                // Builds a body of the form {"comment": message, "visibility": {"code":
                // "anyone"}}.
                JSONObject share = new JSONObject();
                JSONObject visibility = new JSONObject();
                visibility.put("code", "anyone");
                share.put("comment", message);
                share.put("visibility", visibility);
                Request request = new Request.Builder()
                        .url("https://api.linkedin.com/v1/people/~/shares?format=json")
                        .post(RequestBody.create(JSON, share.toString()))
                        .addHeader("Content-Type", "application/json")
                        .addHeader("x-li-format", "json")
                        .addHeader("Authorization", "Bearer " + AppPreferences.getLinkedinAccessToken(WelreTorApplication.getInstance()))
                        .build();

                Response response = client.execute(request);
                body = response.body();
                // Failed responses have their body logged; successful ones are only closed.
                if(!response.isSuccessful()){
                    Logger.warning(body.string());
                }

            } catch (IOException | JSONException ex) {
                Logger.error("Problems requesting Access Token", ex);
            } finally {
                // Closing in finally releases the response whether or not the body was read or the
                // request threw after it was assigned.
                if(body != null){
                    body.close();
                }
            }

            return null;
        }


    }
}
