/*
 * Email or username entry screen built on SignInBaseActivity: it inflates signin_email into the
 * base layout's contentSection, binds its views and wires the submit button, keyboard done action,
 * text watcher and terms checkbox. Submitting needs a checked terms box and valid input, and the
 * button also needs network, before loginController.login is called with the trimmed text and a
 * null second argument. The base class forwards the result to onLoginSuccess or onLoginError,
 * which either finish with RESULT_OK or show an error. Most steps send an analytics metric tagged
 * with whether this is the initial login.
 */
package me.welretor.ui.onboarding;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.LoginFlowTracker;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.StatusCodeError;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile2;
import me.welretor.util.ColorFilterUtils;
import me.welretor.util.HtmlUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * This is the email view that prompts the attendee for their email address
 *
 */
public class SignInEnterEmailActivity extends SignInBaseActivity {

	@BindView(R.id.emailAddress)
	protected EditText emailAddress;

	@BindView(R.id.tos)
	protected CheckBox tos;

	@BindView(R.id.privacy_policy_textView)
	protected TextView privacyPolicyText;

	/**
	 * Makes the text-field metric go out only for the first edit in this activity instance.
	 */
	private boolean emailTrackedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate, which sets the layout holding contentSection, and come
		// before binding so the inflated views can be found.
		getLayoutInflater().inflate(R.layout.signin_email, (ViewGroup) findViewById(R.id.contentSection), true);
		ButterKnife.bind(this);
		setupLoginViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//Track login flow

		trackEnterEmailView();

	}

	@Override
	protected void setupLoginViews() {
		super.setupLoginViews();

		submitButton.setOnClickListener(view -> onSubmitClicked(view));

		// Use email Id or Username
		if (ImageUtils.usesUsername(this)) {
			// Only the hint changes; getLoginInput and the rest of the flow still read the same
			// field.
			emailAddress.setHint(getResources().getString(R.string.username));
		}

		ColorFilterUtils.applyColorFilter(emailAddress
				.getBackground(), ContextCompat.getColor(this, R.color.signin_light_grey_text), PorterDuff.Mode.SRC_IN);

		// Submit from the keyboard's done action
		emailAddress.setOnEditorActionListener(
			(v, actionId, event) -> onEditorAction(v, actionId, event));

		emailAddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				refreshSubmitEnabled();

				if (!emailTrackedOnce) {
					boolean initialLogin = LoginFlowTracker.create(getApplicationContext()).isInitialLogin();
					MetricBuilder.create().withMetricType("action")
						.withIdentifier("enterEmailTextField")
						.withProperty("InitialLogin", initialLogin)
						.withProperty("View", "enterEmail").send();
					emailTrackedOnce = true;
				}

				// Clearing the field leaves a shown error in place; any non-empty edit hides it.
				if (s.length() > 0 && errorShown) {
					hideErrorMessage();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}

		});

		setupPrivacyPolicyText();
		tos.setOnClickListener(view -> onTosToggled(view));

		// Called last so the form starts with the error hidden, focus in the field and submit
		// disabled until the input and checkbox pass isInputValid.
		showLoginForm();
		setupKeyboardListener();
	}

	private void onSubmitClicked(View view) {
		// loggedIn holds the last connectivity report from the base class, so an offline tap shows
		// the network error instead of calling login.
		if (!loggedIn) {
			showNetworkError();
			return;
		}

		submitEmail();
	}

	private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Returning false in both branches leaves the action unconsumed, so the keyboard's default
		// handling still runs.
		if (actionId == EditorInfo.IME_ACTION_DONE && tos.isChecked() && isInputValid()) {
			submitEmail();
			return false;
		}
		return false;
	}

	private void onTosToggled(View view) {
		//track tos MetricBuilder
		trackTosToggle(tos.isChecked());
		refreshSubmitEnabled();
	}

	@Override
	protected String getLoginInput() {
		return emailAddress.getText().toString().trim();
	}

	@Override
	protected void showLoginForm() {
		hideErrorMessage();

		// Show Email | Username textField
		emailAddress.setVisibility(View.VISIBLE);
		emailAddress.requestFocus();
		setSubmitEnabled(false);
	}

	protected void submitEmail() {
		String email = getLoginInput();
		// The format is checked only when the validate_email_addresses bool is true and the app
		// does not use usernames.
		if (isEmailValidationRequired() && !ImageUtils.EMAIL_PATTERN.matcher(email).matches()) {
			showErrorMessage(R.string.invalid_email_format);
			return;
		}
		//TRACK: Email submitted
		boolean initialLogin = LoginFlowTracker.create(this).isInitialLogin();
		// The address is uppercased before hashing, so the same address typed in any case gives
		// the same hash.
		MetricBuilder.create().withMetricType("action")
			.withIdentifier("submitEmailButton")
			.withProperty("View", "enterEmail")
			.withProperty("Type", "keyboard")
			.withProperty("InitialLogin", initialLogin)
			.withProperty("EmailAddress", ImageUtils.md5Hex(email.toUpperCase())).send();

		// The result comes back through onLoginSuccess or onLoginError via the base class
		// listener.
		loginController.login(email, (String) null);
	}

	@Override
	public void onBackPressed() {
		// super is not called; the screen always finishes with RESULT_CANCELED on back.
		setResult(RESULT_CANCELED);
		finish();
	}

	private boolean isEmailValidationRequired() {
		return getResources().getBoolean(R.bool.validate_email_addresses) && !ImageUtils.usesUsername(this);
	}

	@Override
	protected boolean isInputValid() {
		String email = getLoginInput();
		// Example: with validation off, "abc" counts as valid; with it on, the same text must
		// match EMAIL_PATTERN. Empty input is never valid, and the terms box must be checked in
		// every case.
		boolean emailValid = email.length() > 0 && (ImageUtils.EMAIL_PATTERN.matcher(email).matches() || !isEmailValidationRequired());

		return emailValid && tos.isChecked();
	}

	@Override
	protected void onLoginSuccess(UserProfile2 userProfile2) {
		// Saves the user and marks the email step as done before sending the success metric with
		// true, then returns RESULT_OK.
		loginController.saveUser(userProfile2);
		LoginFlowTracker flowTracker = LoginFlowTracker.create(this);
		flowTracker.setEmailActivityCalled(true);
		flowTracker.writeToPreferences(this, flowTracker);

		trackEnterEmailSuccess(true);

		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onLoginError(StatusCodeError error) {
		// Status 1404 also ends the screen with RESULT_OK, storing the typed input as the user
		// name and sending the success metric with false, which tags EventRegType as closed on an
		// initial login.
		if (error.getStatusCode() == 1404) {
			trackEnterEmailSuccess(false);
			AppPreferences.setUserName(this, getLoginInput());
			setResult(RESULT_OK);
			finish();

		} else if (error.getStatusCode() == 1405) {
			showAccessDenied();

		} else if (error.getStatusCode() == 1106) {
			// 1106 sends the email-not-found metric before showing the same access message as
			// 1405.
			trackEmailNotFound();
			showAccessDenied();

		} else if (error.getStatusCode() == 1406) {
			// Shows the message and also calls the application's onLogin.
			showErrorMessage(R.string.unknown_error_message);
			WelreTorApplication.getInstance().onLogin();
		} else {
			showGenericError();
		}
	}

	private void trackTosToggle(boolean isOn) {
		boolean initialLogin = LoginFlowTracker.create(getApplicationContext()).isInitialLogin();
		MetricBuilder.create().withMetricType("action")
			.withIdentifier("tosAgreeCheckBox")
			.withProperty("InitialLogin", initialLogin)
			.withProperty("ToggledTo", isOn ? "on" : "off").send();
	}

	private void trackEmailNotFound() {
		boolean initialLogin = LoginFlowTracker.create(this).isInitialLogin();
		MetricBuilder.create().withMetricType("checkpoint")
			.withProperty("InitialLogin", initialLogin)
			.withProperty("EmailAddress", ImageUtils.md5Hex(emailAddress.getText().toString().toUpperCase()))
			.withProperty("Reason", "emailNotFound")
			.withIdentifier("enterEmailLoginError").send();
	}

	/**
	 * Runs on every resume, so the view and loginFlowStart metrics are sent again each time the
	 * screen returns to the foreground.
	 */
	private void trackEnterEmailView() {
		LoginFlowTracker flowTracker = LoginFlowTracker.create(this);
		flowTracker.setEmailActivityCalled(true);
		LoginFlowTracker.save(this, flowTracker);

		//View
		boolean initialLogin = LoginFlowTracker.create(this).isInitialLogin();
		MetricBuilder.create().withMetricType("view")
			.withProperty("InitialLogin", initialLogin)
			.withProperty("TOSOption", true)
			.withIdentifier("enterEmail").send();

		//Login Flow Start.
		MetricBuilder.create().withMetricType("checkpoint")
			.withIdentifier("loginFlowStart")
			.withProperty("InitialLogin", initialLogin)
			.withProperty("InitialView", "enterEmail").send();
	}

	/**
	 * The flag matters only on an initial login, where true sends EventRegType open and false
	 * sends closed.
	 */
	private void trackEnterEmailSuccess(boolean isOnProduction) {
		boolean initialLogin = LoginFlowTracker.create(this).isInitialLogin();
		MetricBuilder builder = MetricBuilder.create().withMetricType("checkpoint")
			.withIdentifier("enterEmailLoginSuccess")
			.withProperty("InitialLogin", initialLogin)
			.withProperty("EmailAddress", ImageUtils.md5Hex(getLoginInput()));

		if (initialLogin) {
			builder.withProperty("EventRegType", isOnProduction ? "open" : "closed");
		}

		builder.send();
	}

	private void setupPrivacyPolicyText() {
		final String privacyPolicyUrl = getString(R.string.event_privacy_policy_url);
		// LinkMovementMethod makes the links in the HTML text respond to taps.
		privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
		Spanned text;
		// A blank event URL, including one of only spaces, picks the template with just the terms
		// and general privacy links; otherwise the event policy URL and title are added.
		if (StringUtils.isBlank(privacyPolicyUrl)) {
			String tosUrl = getString(R.string.terms_of_service_url);
			String dDPrivacyPolicyUrl = getString(R.string.privacy_policy_url);
			text = HtmlUtils.fromHtml(getString(R.string.privacy_policy_checkbox_text_no_event_policy, tosUrl, dDPrivacyPolicyUrl));
		} else {
			String tosUrl = getString(R.string.terms_of_service_url);
			String eventPrivacyPolicyUrl = getString(R.string.event_privacy_policy_url);
			String privacyPolicyTitle = getString(R.string.event_privacy_policy_title);
			String dDPrivacyPolicyUrl = getString(R.string.privacy_policy_url);
			text = HtmlUtils.fromHtml(getString(R.string.privacy_policy_checkbox_text_event_policy, tosUrl, eventPrivacyPolicyUrl, privacyPolicyTitle, dDPrivacyPolicyUrl));
		}
		privacyPolicyText.setText(text);
	}
}
