/*
 * Drives Twitter sign-in for an activity and posts tweets with the stored credentials. The
 * constructor pulls the consumer key, secret and OAuth endpoints from the application. It builds a
 * callback that either saves the returned token and secret to preferences and posts
 * TwitterAuthorized, or clears the token and posts TwitterAuthFailed. login clears cookies and the
 * active session before handing that callback to a lazily created TwitterAuthClient. postTweet
 * later reads the saved token and secret to sign a status update, so it depends on a successful
 * login having stored them.
 */
package me.welretor.social;

import android.app.Activity;
import android.webkit.CookieManager;

import com.c.a.b_2;
import com.c.a.f_2;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.OAuthSigner;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.events.Event;
import me.welretor.net.HttpClient;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class TwitterLogin extends SocialConnector {

	/**
	 * Set in configure, and login passes it to the auth client, so configure must run first.
	 */
	Callback<TwitterSession> callback;

	private static final String TAG = ClassNames.getClassName(TwitterLogin.class);
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private String authorizeUrl;
	private String callbackUrl;

	private DefaultOAuthConsumer oauthConsumer;
	private DefaultOAuthProvider oauthProvider;
	/**
	 * Declared volatile so that the double-checked creation in getAuthClient publishes a fully
	 * built client to other threads.
	 */
	volatile TwitterAuthClient authClient;

	public TwitterLogin(Activity activity) {
		WelreTorApplication app = (WelreTorApplication) activity.getApplicationContext();
		configure(activity, app.getTwitterConsumerKey(), app.getTwitterConsumerSecret(), app.getTwitterRequestUrl(), app.getTwitterAccessUrl(),
				app.getTwitterAuthorizeUrl(), app.getTwitterCallbackUrl());
	}

	public static boolean isLoggedIn() {
		return TwitterCore.getInstance().getSessionManager().getActiveSession() != null;
	}

	public void login(Activity activity) {
		// call logout to clear our local state before logging in
		logout(activity);

		getAuthClient().authorize(activity, callback);
	}

	/**
	 * Removes session cookies and the SDK's active session; the tokens saved in preferences are
	 * left untouched.
	 */
	public void logout(Activity activity) {
		CookieManager.getInstance().removeSessionCookies(null);
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
	}

	public static void postTweet(final Activity activity, final String message) {
		f_2.a().a(new b_2<Response>() {

			@Override
			public Object g() {
				return perform();
			}

			public Response perform() {
				HttpClient client = new HttpClient();
				Response response;
				try {
					WelreTorApplication app = (WelreTorApplication) activity.getApplicationContext();
					String accessToken = AppPreferences.getTwitterAccessToken(app);
					String accessSecret = AppPreferences.getTwitterAccessSecret(app);
					TwitterAuthConfig authConfig = new TwitterAuthConfig(app.getTwitterConsumerKey(), app.getTwitterConsumerSecret());
					OAuthSigner signer = new OAuthSigner(authConfig, new TwitterAuthToken(accessToken, accessSecret));
					// The message is form-encoded into the query, so "hi there" becomes
					// status=hi+there. The OAuth header is signed over this exact URL, so the URL
					// and the signature must stay in sync.
					String url = "https://api.twitter.com/1.1/statuses/update.json?status=" + URLEncoder.encode(message, "utf-8");
					Request request = new Request.Builder().url(url)
                            .addHeader("Authorization", signer.getAuthorizationHeader("POST", url, null))
                            .addHeader("Content-Type", "multipart/form-data")
                            .post(RequestBody.create(JSON, ""))
                            .build();
					response = client.execute(request);
					client.close(response);
					return response;
				} catch (UnsupportedEncodingException ex) {
					Logger.error("Problems posting to Twitter", ex);
				}
				// null is returned only when UTF-8 encoding fails; the follow-up step treats null
				// as nothing to report.
				return null;
			}
		}).b(new b_2() {
			@Override
			public Object g() {
				Response response = (Response) d();
				// Only a non-null response that is unsuccessful is logged, as a warning.
				if (response != null && !response.isSuccessful()) {
					Logger.warning("Problems posting to Twitter. Relogging in " + response);
				}
				return null;
			}
		}).d();

	}

	/**
	 * Double-checked locking: the unsynchronized check avoids locking once the client exists. The
	 * inner check stops two threads that both saw null from creating two clients.
	 */
	public TwitterAuthClient getAuthClient() {
		if (authClient == null) {
			synchronized (TwitterLoginButton.class) {
				if (authClient == null) {
					authClient = new TwitterAuthClient();
				}
			}
		}

		return authClient;
	}

	protected void configure(final Activity activity, String consumerKey, String consumerSecret, String requestUrl, String accessUrl,
			String authorizeUrl, String callbackUrl) {
		this.authorizeUrl = authorizeUrl;
		// Treats empty and null alike: both "" and null leave callbackUrl null.
		this.callbackUrl = (callbackUrl == null || "".equals(callbackUrl)) ? null : callbackUrl;

		this.oauthConsumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);
		this.oauthProvider = new DefaultOAuthProvider(requestUrl, accessUrl, authorizeUrl);

		// Runs before the callback is built, so a missing TwitterCore setup shows up as a logged
		// warning rather than an exception from the constructor.
		ensureInitialized();

		this.callback = new Callback<TwitterSession>() {

			@Override
			public void success(Result<TwitterSession> result) {
				// A null result is ignored, leaving preferences and events untouched.
				if (result != null) {
					TwitterAuthToken authToken = result.data.getAuthToken();
					AppPreferences.setTwitterAccessToken(activity, authToken.token);
					AppPreferences.setTwitterAccessSecret(activity, authToken.secret);
					EventBus.getDefault().post(new Event("TwitterAuthorized"));
				}
			}

			@Override
			public void failure(TwitterException ex) {
				// Only the token is cleared; the stored secret remains.
				AppPreferences.setTwitterAccessToken(activity, null);
				EventBus.getDefault().post(new Event("TwitterAuthFailed"));
			}

		};
	}

	// logs instead of failing when TwitterCore has not been initialized
	private void ensureInitialized() {

		try {
			// check if TwitterCore is initialized
			TwitterCore.getInstance();
		} catch (IllegalStateException e) {
			Logger.warning(e.getMessage());
		}
	}
}
