package me.welretor.ui.onboarding;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.ButterKnife;

import me.welretor.AppPreferences;
import me.welretor.api.services.StatusCodeError;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile2;

/**
 * Asks for the password of the user whose email was entered before; RESULT_OK once signed in,
 * RESULT_CANCELED on back.
 */
public class SignInEnterPasswordActivity extends SignInBaseActivity {

	protected EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.signin_password, (ViewGroup) findViewById(R.id.contentSection), true);
		ButterKnife.bind(this);
		password = findViewById(R.id.password);
		setupLoginViews();
	}

	@Override
	protected void setupLoginViews() {
		super.setupLoginViews();

		submitButton.setOnClickListener(view -> {
			// While the base class's loggedIn flag is false, a tap shows the network error and
			// sends nothing.
			if (!loggedIn) {
				showNetworkError();
				return;
			}
			submitPassword();
		});

		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password.setOnEditorActionListener((v, actionId, event) -> {
			// Done submits only when the password is not empty. Returning false leaves the action
			// unconsumed, so the keyboard's default handling still runs.
			if (actionId == EditorInfo.IME_ACTION_DONE && isInputValid()) {
				submitPassword();
			}
			return false;
		});
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				refreshSubmitEnabled();
				// Typing hides an error that is showing, but clearing the field keeps it.
				if (s.length() > 0 && errorShown) {
					hideErrorMessage();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		showLoginForm();
		setupKeyboardListener();
	}

	private void submitPassword() {
		// The user name saved earlier is the login. The password is read at submit time.
		loginController.login(AppPreferences.getUserName(this), password.getText().toString());
	}

	/**
	 * The support email names the user whose password is asked for.
	 */
	@Override
	protected String getLoginInput() {
		return AppPreferences.getUserName(this);
	}

	@Override
	protected boolean isInputValid() {
		return password.getText().length() > 0;
	}

	@Override
	protected void showLoginForm() {
		hideErrorMessage();
		password.setVisibility(View.VISIBLE);
		password.requestFocus();
		// Submit starts disabled, and the text watcher's refreshSubmitEnabled updates it as the
		// user types.
		setSubmitEnabled(false);
	}

	@Override
	protected void onLoginSuccess(UserProfile2 userProfile) {
		// The profile is saved before finishing with RESULT_OK.
		loginController.saveUser(userProfile);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The password API answers a wrong password with 1405; the identity service's codes go through
	 * showErrorForCode.
	 */
	@Override
	protected void onLoginError(StatusCodeError error) {
		if (error.getStatusCode() == 1405) {
			showIncorrectPassword();
		} else {
			showErrorForCode(error.getStatusCode());
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
