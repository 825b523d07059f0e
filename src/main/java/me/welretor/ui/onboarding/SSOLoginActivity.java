/*
 * Runs a web-based single sign-on by starting WebOAuthActivity for a result and turning that
 * result into a saved user or a failure. onCreate prepares the stored session UUID, the lifecycle
 * tracker and a LoginHandler whose callback routes to onUserLoaded or onLoginFailed, then starts
 * the web login. onActivityResult either saves the user from the returned extras at once or, for
 * other modes, hands the returned auth code to LoginHandler.registerUser, whose outcome arrives
 * through that callback. Failures finish with result 2, successes with RESULT_OK, and any other
 * web result finishes without setResult, so the caller sees RESULT_CANCELED.
 */
package me.welretor.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import java.util.Date;
import java.util.UUID;

import me.welretor.AppPreferences;
import me.welretor.LoginFlowTracker;
import me.welretor.WebOAuthActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.SessionTracker;
import me.welretor.api.services.StatusCodeError;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.login.LoginPresenter;
import me.welretor.model.UserProfile2;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class SSOLoginActivity extends AppCompatActivity {

	private Context activity;
	private String sessionId;
	protected SessionTracker lifecycleTracker;
	/**
	 * Created in onCreate; its listener is how the outcome of registerUser reaches this activity.
	 */
	private LoginHandler loginController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.signin_sso, (ViewGroup) findViewById(R.id.contentSection), true);
		activity = this;
		ButterKnife.bind(this);

		// The stored UUID is reused across launches; a new random one is generated and saved only
		// when StringUtils.isEmpty reports the stored value as absent.
		if (StringUtils.isEmpty(AppPreferences.getUuid(this))) {
			sessionId = UUID.randomUUID().toString();
			AppPreferences.setUuid(this, sessionId);
		} else {
			sessionId = AppPreferences.getUuid(this);
		}

		lifecycleTracker = SessionTracker.getInstance(this);

		loginController = new LoginHandler(this);
		loginController.setListener(new LoginPresenter.LoginCallback() {

			@Override
			public void onSuccess(UserProfile2 user) {
				onUserLoaded(user);
			}

			@Override
			public void onFailure(String tag, StatusCodeError error) {
				onLoginFailed(error);
			}
		});

		// Recreation passes a non-null bundle and skips this, so restoring the activity does not
		// start a second web login.
		if (savedInstanceState == null) {
			launchWebLogin();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (ImageUtils.isReleaseBuild()) {
			lifecycleTracker.onBackground();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// A result without a MODE extra defaults to 3 and so takes the direct path below.
				int mode = data.getIntExtra("MODE", 3);

				// mode 3 returns the user directly; any other mode still has to register the auth code
				if (mode == 3) {
					saveUserEmail(data);
					buildUserFromIntent(data);
					markWebLoginSuccess();
					setResult(RESULT_OK);
					finish();
				} else {
					// The outcome comes back through the listener set in onCreate, which either
					// saves the user and finishes or reports failure.
					loginController.registerUser(data.getStringExtra("IS_AUTH_CODE"), getResources().getString(R.string.sso_url_IS_redirect_uri));
				}
			} else if (resultCode == 2) {
				// Result code 2 from the web screen is passed on through onLoginFailed, which
				// finishes with the same code.
				onLoginFailed(new StatusCodeError("Failed to login with SSO"));

			} else {
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleTracker.onForeground();
		// Runs on every resume, including the return from the web screen, so loginFlowStart can be
		// sent more than once during one login.
		trackLoginFlowStart();
	}

	/**
	 * Saves the signed-in user in Preferences and closes with a success result.
	 */
	private void onUserLoaded(UserProfile2 user) {
		AppPreferences.setUserName(this, user.getUserName());
		AppPreferences.saveUser(this, user);
		setResult(RESULT_OK);
		finish();
	}


	/**
	 * Logs the error, shows a short toast and returns result 2, so the caller gets one failure
	 * code whether the web screen or registerUser failed.
	 */
	private void onLoginFailed(StatusCodeError error) {
		Logger.log(error.getMessage(), error);
		Toast.makeText(this, getString(R.string.authentication_failed_sso), Toast.LENGTH_SHORT).show();
		setResult(2);
		finish();
	}

	//The web login mode depends on the resource bool "identity_service_authentication"
	private void launchWebLogin() {
		// Example: with the bool set to true the web screen is started with MODE 5, otherwise with
		// MODE 3.
		int mode = getResources().getBoolean(R.bool.identity_service_authentication) ? 5 : 3;
		final Intent intent = new Intent(SSOLoginActivity.this, WebOAuthActivity.class);
		intent.putExtra("MODE", mode);
		startActivityForResult(intent, 0);
	}

	/**
	 * A null or empty email is skipped, so the stored user name is left unchanged.
	 */
	private void saveUserEmail(Intent data) {
		String email = data.getStringExtra("USER_EMAIL");
		if (!StringUtils.isEmpty(email)) {
			saveEmail(email);
		}
	}

	/**
	 * Also persists the user; the saved record holds the returned id, email and token, with the
	 * current time as its update stamp.
	 */
	private UserProfile2 buildUserFromIntent(Intent data) {
		UserProfile2 user = new UserProfile2();
		user.setId(data.getStringExtra("GLOBAL_USER_ID"));
		user.setEmailAddress(data.getStringExtra("USER_EMAIL"));
		user.setPasswordToken(data.getStringExtra("TOKEN"));
		user.setUpdated(new Date());
		AppPreferences.saveUser(this, user);
		return user;
	}

	protected void saveEmail(final String email) {
		AppPreferences.setUserName(this, email);
	}


	private void trackLoginFlowStart() {
		boolean initialLogin = LoginFlowTracker.create(activity).isInitialLogin();
		MetricBuilder.create()
				.withMetricType("checkpoint")
				.withIdentifier("loginFlowStart")
				.withProperty("InitialLogin", initialLogin)
				.withProperty("InitialView", "web").send();
	}

	/**
	 * Saves the SSO success flag first, then reads isInitialLogin from the same tracker for the
	 * metric.
	 */
	private void markWebLoginSuccess() {
		LoginFlowTracker flowTracker = LoginFlowTracker.create(activity);
		flowTracker.setSsoLoginSuccess(true);
		LoginFlowTracker.save(activity, flowTracker);

		boolean initialLogin = flowTracker.isInitialLogin();
		MetricBuilder.create()
				.withMetricType("checkpoint")
				.withIdentifier("webLoginSuccess")
				.withProperty("InitialLogin", initialLogin).send();
	}

}
