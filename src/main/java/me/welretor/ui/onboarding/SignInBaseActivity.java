/*
 * Shared base for the sign-in screens: it sets signin_layout as the content view, into whose
 * contentSection subclasses inflate their own form, and owns the login, connectivity, keyboard and
 * error-message handling. Login results from LoginHandler are forwarded to the abstract
 * onLoginSuccess and onLoginError, while the other abstract methods let the shared submit-button
 * and support-email code read the subclass's input. Connectivity updates reach loggedIn only
 * between onResume and onPause, while the listener is registered. Subclasses call setupLoginViews
 * and setupKeyboardListener after binding their views, and the keyboard detector is detached in
 * onDestroy.
 */
package me.welretor.ui.onboarding;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import me.welretor.LoginFlowTracker;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.SessionTracker;
import me.welretor.api.services.StatusCodeError;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.login.LoginPresenter;
import me.welretor.model.UserProfile2;
import me.welretor.ui.util.KeyboardVisibilityDetector;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ConnectivityChangeListener;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

public abstract class SignInBaseActivity extends AppCompatActivity implements ConnectivityChangeListener.Listener {

	@BindView(R.id.contact_support)
	protected TextView contactSupport;

	@BindView(R.id.top_container)
	protected ViewGroup topContainer;

	@BindView(R.id.submit_button)
	protected Button submitButton;

	@BindView(R.id.error_message)
	protected TextView errorMessage;

	@BindView(R.id.event_logo)
	protected View eventLogo;

	/**
	 * Set and cleared only by showErrorMessage and hideErrorMessage, so subclasses can test it
	 * before hiding the error.
	 */
	protected boolean errorShown = false;
	protected LoginHandler loginController;
	protected SessionTracker lifecycleTracker;
	/**
	 * Holds the last network state reported through onConnectivityChanged; it stays false until a
	 * report of true arrives.
	 */
	protected boolean loggedIn;
	private ConnectivityChangeListener connectivityListener;
	/**
	 * Stays null unless a subclass calls setupKeyboardListener.
	 */
	private KeyboardVisibilityDetector keyboardListener;

	@Override
	public void onConnectivityChanged(boolean inNetwork) {
		loggedIn = inNetwork;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_layout);
		lifecycleTracker = SessionTracker.getInstance(this);

		loginController = new LoginHandler(this);
		loginController.setListener(new LoginPresenter.LoginCallback() {

			@Override
			public void onSuccess(UserProfile2 user) {
				onLoginSuccess(user);
			}

			@Override
			public void onFailure(String tag, StatusCodeError error) {
				onLoginError(error);
			}
		});

		// Constructed here but registered only in onResume and unregistered in onPause, so reports
		// arrive only while the screen is in the foreground.
		connectivityListener = new ConnectivityChangeListener(this, this);
	}

	protected void setupKeyboardListener() {
		keyboardListener = new KeyboardVisibilityDetector(getWindow(), new KeyboardVisibilityDetector.KeyboardListener() {
			@Override
			public void onKeyboardShown(int clippedLeft, int clippedBottom, int clippedRight) {
				Rect buttonRect = new Rect();
				Point buttonStartOffset = new Point();
				submitButton.getGlobalVisibleRect(buttonRect, buttonStartOffset);
				// Fall back to the window frame when no visible rect was reported
				if (buttonRect.bottom == 0) submitButton.getWindowVisibleDisplayFrame(buttonRect);
				// When the visible rect starts at the top edge, the offset's y is added to get the
				// button bottom; example: bottom 120 with offset y 700 gives 820, and a
				// clippedBottom of 800 then hides the logo because 820 >= 800.
				int buttonBottom = buttonRect.bottom;
				if (buttonRect.top == 0) {
					buttonBottom += buttonStartOffset.y;
				}
				if (buttonBottom >= clippedBottom) eventLogo.setVisibility(View.GONE);
			}

			@Override
			public void onKeyboardHidden(int clippedLeft, int clippedBottom, int clippedRight) {
				Rect contactRect = new Rect();
				Point contactStartOffset = new Point();
				contactSupport.getGlobalVisibleRect(contactRect, contactStartOffset);
				int contactBottom = contactRect.bottom;
				// Same offset correction as for the submit button, applied to the contact-support
				// link.
				if (contactRect.top == 0) {
					contactBottom += contactStartOffset.y;
				}
				// The logo comes back only when the contact-support link ends above clippedBottom;
				// otherwise it stays hidden after the keyboard closes.
				if (contactBottom < clippedBottom) eventLogo.setVisibility(View.VISIBLE);
			}
		});
	}
	protected void teardownKeyboardListener() {
		// Does nothing when no detector was ever set up.
		if (keyboardListener != null) keyboardListener.detach();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Background is reported only in release builds, while onForeground in onResume runs in
		// every build.
		if (ImageUtils.isReleaseBuild()) {
			lifecycleTracker.onBackground();
		}
	}

	@Override
	public void onDestroy() {
		teardownKeyboardListener();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		connectivityListener.register();
		lifecycleTracker.onForeground();
	}

	@Override
	protected void onPause() {
		super.onPause();
		connectivityListener.unregister();
	}

	/**
	 * Assumes the views are already bound; subclasses call it after ButterKnife.bind.
	 */
	protected void setupLoginViews() {
		submitButton.setAllCaps(false);

		// Open a support email about the failed login onClick
		contactSupport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				trackEmailSupportClick();
				// getLoginInput lets the support email include whatever the user typed on the
				// current screen.
				showUnableToLogin(getLoginInput());
			}
		});
	}

	protected void setSubmitEnabled(boolean enabled) {
		submitButton.setEnabled(enabled);
		// Requires the button background to be a GradientDrawable; any other drawable makes this
		// cast throw ClassCastException.
		GradientDrawable gradient = (GradientDrawable) submitButton.getBackground();
		if (enabled) {
			gradient.setColor(ContextCompat.getColor(this, R.color.signin_button));
		} else {
			gradient.setColor(ContextCompat.getColor(this, R.color.signin_dimmed_button));
		}
	}

	/**
	 * Ties the button state to the subclass's isInputValid, so subclasses call it whenever an
	 * input changes.
	 */
	protected void refreshSubmitEnabled() {
		setSubmitEnabled(isInputValid());
	}

	protected void showUnableToLogin(String typedEmail) {
		Resources res = getResources();
		String body = null;
		// Null or empty input selects the template without the typed email, which passes the
		// package name instead.
		if (!StringUtils.isEmpty(typedEmail)) {
			body = res.getString(R.string.unable_to_login_email_template, res.getString(R.string.app_name), typedEmail, UiUtils.getDeviceInfo(), UiUtils.getAppVersionName(this));
		} else {
			body = res.getString(R.string.unable_to_login_template, res.getString(R.string.app_name), UiUtils.getDeviceInfo(), UiUtils.getAppVersionName(this), getPackageName());
		}
		sendSupportEmail(body);
	}

	private void sendSupportEmail(String emailText) {
		Resources res = getResources();
		Intent sendEmailIntent = UiUtils.createEmailIntent(res.getString(R.string.support_email_address), res.getString(R.string.app_name) + ": " + res.getString(R.string.unable_to_login), emailText, null);
		try {
			startActivity(sendEmailIntent);
		} catch (ActivityNotFoundException e) {
			Logger.logError(Logger.TAG, e.getMessage(), e);
			Toast.makeText(this, R.string.An_email_client_is_not_installed_on_this_device, Toast.LENGTH_SHORT).show();
		}
	}


	protected void showGenericError() {
		showErrorMessage(R.string.generic_error_message);
	}

	protected void showNetworkError() {
		showErrorMessage(R.string.no_network_connection_found_);
	}

	protected void showAccessDenied() {
		// usesUsername picks the wording: the username message when true, the email message
		// otherwise.
		if (!ImageUtils.usesUsername(this)) {
			showErrorMessage(R.string.email_does_not_have_access);
		} else {
			showErrorMessage(R.string.username_does_not_have_access);
		}
	}

	protected void showIncorrectPassword() {
		showErrorMessage(R.string.incorrect_password);
	}

	protected void showErrorForCode(int code) {
		OnboardingState.Screen state = OnboardingState.getState();
		// Code 2500 picks its message by the current onboarding screen, and in a screen not listed
		// below it shows no message at all; codes other than the three listed fall to the generic
		// message.
		switch (code) {
			case 2500:
				switch (state) {
					case ENTER_PASSWORD:
					case REQUEST_AUTOMATIC_LOGIN_EMAIL:
						showErrorMessage(R.string.invalid_password);
						break;
					case ENTER_EMAIL:
						showErrorMessage(R.string.invalid_email);
						break;
				}
				break;
			case 2501:
				showErrorMessage(R.string.expired_identity);
				break;
			case 2502:
				showErrorMessage(R.string.locked_identity);
				break;
			default:
				showErrorMessage(R.string.generic_error_message);
		}
	}

	protected void showErrorMessage(int errorRes) {
		errorShown = true;
		errorMessage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		errorMessage.setText(errorRes);
		errorMessage.setVisibility(View.VISIBLE);
	}

	protected void hideErrorMessage() {
		errorShown = false;
		errorMessage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
		// INVISIBLE keeps the error view's space in the layout, so hiding it does not shift the
		// views around it.
		errorMessage.setVisibility(View.INVISIBLE);
	}

	//Pin the text to the bottom of its parent with equal margins
	protected void layoutFullWidth(TextView text) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) text.getLayoutParams();
		// Passing 0 as the anchor clears any BELOW rule, so the text no longer sits under another
		// view and can align to the parent bottom instead.
		layoutParams.addRule(RelativeLayout.BELOW, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// 24 dp is converted to pixels for the current screen density and used for all four
		// margins.
		int eighthInch = UiUtils.dpToPx(24, this);
		layoutParams.setMargins(eighthInch, eighthInch, eighthInch, eighthInch);
		text.setLayoutParams(layoutParams);
	}

	protected void trackEmailSupportClick(){
		OnboardingState.Screen state = OnboardingState.getState();
		boolean initialLogin = LoginFlowTracker.create(getApplicationContext()).isInitialLogin();
		MetricBuilder metric = MetricBuilder.create()
				.withMetricType("action")
				.withProperty("InitialLogin",initialLogin)
				.withIdentifier("emailSupport");

		// Only the email and password screens send this metric; in any other state the built
		// metric is dropped unsent.
		switch(state) {
			case ENTER_EMAIL:
				metric.withProperty("View","enterEmail")
						.send();
				break;
			case ENTER_PASSWORD:
				metric.withProperty("View","enterPassword")
						.send();
				break;

		}
	}


	/**
	 * Called from the LoginHandler callback with the signed-in profile.
	 */
	protected abstract void onLoginSuccess(UserProfile2 userProfile);

	/**
	 * Receives the failures reported by the LoginHandler callback.
	 */
	protected abstract void onLoginError(StatusCodeError error);

	protected abstract void showLoginForm();

	/**
	 * Its value goes into the support email body, so it should return the text the user typed.
	 */
	protected abstract String getLoginInput();

	/**
	 * Drives the submit button's enabled state through refreshSubmitEnabled.
	 */
	protected abstract boolean isInputValid();
}
