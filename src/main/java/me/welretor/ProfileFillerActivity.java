/*
 * Collects a signed-in user's first name, last name, title, company and, for guest accounts, an
 * email address, then sends them through ApiFacade.saveUser and closes with RESULT_OK on success.
 * populateViews builds the whole screen and runs again on every configuration change, carrying the
 * typed text into the newly inflated layout. The Continue button stays enabled only while
 * isFormValid holds, and each field's EditTextWatcher rechecks this after every edit. Tapping the
 * avatar starts ImagePicker, and its cropped photo goes to ImageUploadService. The upload result
 * comes back as a broadcast, caught by a receiver that exists only between onResume and onPause,
 * which stores the new image URL and redraws the avatar.
 */
package me.welretor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import me.welretor.activity.SessionTimeoutActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.SessionTracker;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ProgressDialogListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.ImageUploadService;
import me.welretor.api.services.StatusCodeError;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Image;
import me.welretor.model.UserProfile;
import me.welretor.ui.SaveItemTask;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ImagePicker;
import me.welretor.views.CircularPersonView;

public class ProfileFillerActivity extends SessionTimeoutActivity {
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText titleField;
    private EditText companyField;
    private EditText emailField;
    private CircularPersonView avatarView;
    private Button continueButton;
    /**
     * Reloaded from AppPreferences on every populateViews; the upload receiver, uploadPhoto and
     * submitProfile read its id, image URL and LinkedIn id.
     */
    private UserProfile user;
    /**
     * Application context assigned in populateViews; the broadcast receiver uses it to persist the
     * user.
     */
    private Context appContext;
    /**
     * A new receiver is built on every onResume and unregistered in onPause, so broadcasts are
     * handled only while the screen is in the foreground.
     */
    private BroadcastReceiver photoUploadReceiver;
    private ImagePicker photoPicker;
    private SessionTracker analyticsTracker;
    /**
     * Read once in onCreate. When set, it shows the email field, makes that field required in
     * isFormValid, sends its text as the email address and stores it as the user name after a
     * successful save.
     */
    private boolean guestMode;

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileFillerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsTracker = SessionTracker.getInstance(this);

        // A missing user or a blank user id leaves nothing to build a profile from, so control
        // goes to the application's login handling and this screen closes before the picker or any
        // view is set up.
        UserProfile currentUser = AppPreferences.getCurrentUser(this);
        if (currentUser == null || org.apache.commons.lang3.StringUtils.isBlank(currentUser.getUserId())) {
            WelreTorApplication.getInstance().onLogin();
            finish();
            return;
        }

        guestMode = currentUser.isGuest();
        // The cropped photo's Uri goes straight to uploadPhoto, which shows an error toast instead
        // of uploading when the Uri is null.
        photoPicker = new ImagePicker(this, new ImagePicker.PhotoCallback() {
            @Override
            public void handleCroppedPhoto(Uri link) {
                uploadPhoto(link);
            }
        });

        populateViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The screen is kept rather than recreated here, so populateViews inflates the layout
        // again for the new configuration and copies the name, title and company text into it.
        populateViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Going to the background is reported only when ImageUtils.isReleaseBuild() is true, while
        // onResume reports the foreground every time.
        if (ImageUtils.isReleaseBuild()) {
            analyticsTracker.onBackground();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving through the Up button closes with RESULT_CANCELED, so nothing typed here
                // is saved.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the picker, because no other code in this class
        // starts an activity for a result.
        photoPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        if (photoUploadReceiver != null) {
            unregisterReceiver(photoUploadReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the broadcast carries an Image, its URL is set on the user and saved along with the
        // stored password token. The avatar is redrawn even when no image arrived.
        photoUploadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("photoUploadResult")) {
                    Image result = (Image) intent.getSerializableExtra("photoUploadResult");
                    if (result != null) {
                        user.setImageUrl(result.getUrl());
                        AppPreferences.saveUser(appContext, user, AppPreferences.getPasswordToken(appContext));
                    }
                }
                avatarView.setPerson(user, 1, "profileFiller");
            }
        };
        IntentFilter filter = new IntentFilter("me.welretor.photo_uploaded");
        // From API 33 an export flag is required; RECEIVER_NOT_EXPORTED accepts broadcasts only
        // from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(photoUploadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(photoUploadReceiver, filter);
        }

        analyticsTracker.onForeground();
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions,
            int[] grantResults) {
        switch (permsRequestCode) {
            // Request codes 123 and 124 belong to the picker; any other code goes to the
            // superclass.
            case 123:
            case 124:
                photoPicker.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        }
    }

    private void populateViews() {
        // Read before setContentView replaces the views. On the first call these fields are still
        // null, so nothing is restored. The email text is never read here and starts empty after a
        // rotation.
        String tmpFirstname = firstNameField != null ? firstNameField.getText().toString() : null;
        String tmpLastname = lastNameField != null ? lastNameField.getText().toString() : null;
        String tmpTitle = titleField != null ? titleField.getText().toString() : null;
        String tmpCompany = companyField != null ? companyField.getText().toString() : null;

        this.setContentView(R.layout.signin_fill_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String primaryColor = AppPreferences.getPrimaryColor(this);
        // parseColorOrFallback gets R.color.action_bar_background as the alternative to the stored
        // primary color string.
        int resolvedColor = UiUtils.parseColorOrFallback(primaryColor, R.color.action_bar_background, this);
        ColorDrawable cd = new ColorDrawable(resolvedColor);
        getSupportActionBar().setBackgroundDrawable(cd);
        // The toolbar title is the current session's title, not a fixed string.
        getSupportActionBar().setTitle(SessionHolder.getInstance(this).getSession().getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        firstNameField = (EditText) findViewById(R.id.profile_first_name_editText);
        lastNameField = (EditText) findViewById(R.id.profile_last_name_editText);
        titleField = (EditText) findViewById(R.id.profile_title_editText);
        companyField = (EditText) findViewById(R.id.profile_company_editText);
        emailField = (EditText) findViewById(R.id.profile_email_editText);
        TextView guestModeTextView = findViewById(R.id.profile_guest_mode_text);
        avatarView = (CircularPersonView) findViewById(R.id.profile_image_imageView);
        continueButton = (Button) findViewById(R.id.profile_continueButton);

        // Analytics
        firstNameField.addTextChangedListener(new EditTextWatcher("enterFirstNameTextField"));
        // Each field gets a new watcher on every populateViews, so its one-time metric can be sent
        // again after a rotation.
        lastNameField.addTextChangedListener(new EditTextWatcher("enterLastNameTextField"));
        titleField.addTextChangedListener(new EditTextWatcher("enterTitleTextField"));
        companyField.addTextChangedListener(new EditTextWatcher("enterCompanyTextField"));
        // A null event name sends no metric, but this watcher still keeps the Continue button in
        // step with the email text.
        emailField.addTextChangedListener(new EditTextWatcher(null));

        appContext = getApplicationContext();

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MetricBuilder.create().withMetricType("action").withIdentifier("changeProfilePhotoButton").withProperty("View", (Object) "profileFiller").send();
                photoPicker.showImageSourceDialog("cancelProfilePhotoAction", MetricBuilder.create().withProperty("View", (Object) "profileFiller"));
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MetricBuilder.create().withMetricType("action").withIdentifier("submitProfileButton").withProperty("View", (Object) "profileFiller").send();
                submitProfile();
            }
        });

        // Reread on every call, so an image URL saved by the upload receiver is picked up after a
        // rotation.
        this.user = AppPreferences.getCurrentUser(this);

        // In guest mode the first and last names are not carried across a rotation, while title
        // and company always are. For example, a guest who rotates after typing "Ann" sees an
        // empty first-name field.
        if (tmpFirstname != null && !guestMode)
            firstNameField.setText(tmpFirstname);
        if (tmpLastname != null && !guestMode)
            lastNameField.setText(tmpLastname);
        if (tmpTitle != null)
            titleField.setText(tmpTitle);
        if (tmpCompany != null)
            companyField.setText(tmpCompany);

        // Needed on the first call, when no setText has fired a watcher. After a rotation that
        // keeps both names, the restored text has already enabled the button and this confirms it.
        continueButton.setEnabled(isFormValid());

        if (guestMode) {
            emailField.setVisibility(View.VISIBLE);
            guestModeTextView.setVisibility(View.VISIBLE);
            if (usesUsername()) {
                guestModeTextView.setText(getString(R.string.you_re_currently_logged_in_as_a_guest_enter_your_username_to_continue_));
            }
            // In guest mode the email field follows company, so the keyboard's action moves focus
            // to it.
            companyField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
    }

    /**
     * @return whether the form inputs are sufficiently complete and valid to continue
     */
    private boolean isFormValid() {
        // Title and company are optional. Example: a guest with names "Ann" and "Lee" and an email
        // of "  " gets false, because the trimmed email is empty; a non-guest with the same names
        // gets true.
        return firstNameField.getText().toString().trim().length() > 0
                && lastNameField.getText().toString().trim().length() > 0
                && (guestMode && emailField.getText().toString().trim().length() > 0
                || !guestMode);
    }

    private void uploadPhoto(Uri link) {
        if (link == null) {
            Toast.makeText(this, R.string.error_uploading_photo, Toast.LENGTH_SHORT).show();
        } else {
            // The upload is keyed by the user's id, turned into text by string concatenation.
            ImageUploadService.startUpload(this, "" + user.getId(), link);
        }
    }

    private void submitProfile() {
        // The id and user name come from AppPreferences, not from the user field; the local
        // "email" holds the stored user name.
        String userId = AppPreferences.getUserId(this);
        String email = AppPreferences.getUserName(this);
        String first = firstNameField.getText().toString().trim();
        String last = lastNameField.getText().toString().trim();
        String title = titleField.getText().toString().trim();
        String company = companyField.getText().toString().trim();
        final String emailAddress;

        if (guestMode) {
            emailAddress = emailField.getText().toString().trim();
        } else {
            // Non-guests send a null email address.
            emailAddress = null;
        }

        user.isProfileSetup();
        // A new profile carries only the fields set below. Messaging is always sent as disallowed,
        // and the LinkedIn id is copied from the stored user so the save keeps it.
        UserProfile profile = new UserProfile();
        profile.setId(userId);
        profile.setFirstName(first);
        profile.setLastName(last);
        profile.setUserName(email);
        profile.setTitle(title);
        profile.setCompany(company);
        profile.setEmailAddress(emailAddress);
        profile.setAllowMessaging(false);

        profile.setLinkedInId(user.getLinkedInId());

        ApiFacade.saveUser(profile, new ProgressDialogListener<UserProfile>(this, R.string.profile_updating) {

            @Override
            public void handleSuccess(ApiResponse<UserProfile> apiResponse) {
                // The returned user, not the one sent, is saved through the application and by
                // SaveItemTask. For a guest, the typed email becomes the stored user name, so
                // later AppPreferences.getUserName calls return it.
                UserProfile updatedUser = apiResponse.getValue();
                ((WelreTorApplication) getApplication()).saveUser(updatedUser);
                if (guestMode) {
                    AppPreferences.setUserName(getApplicationContext(), emailAddress);
                }

                new SaveItemTask(getApplicationContext()).execute(updatedUser);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void handleError(StatusCodeError error) {
                // Only status 316 shows a message, worded by the use_username flag. Any other
                // error shows nothing here and the screen stays open for another attempt.
                if (error.getStatusCode() == 316) {
                    String message = getDuplicateAccountMessage();
                    Toast.makeText(ProfileFillerActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private String getDuplicateAccountMessage() {
        if (usesUsername()) {
            return getString(R.string.this_username_is_registered_to_another_account);
        } else {
            return getString(R.string.this_email_address_is_registered_to_another_account);
        }
    }

    private boolean usesUsername() {
        // A boolean resource chooses between username and email wording in the guest prompt and
        // the duplicate-account message.
        return getResources().getBoolean(R.bool.use_username);
    }

    /**
     * One watcher per field: it sends the field's metric once, on the first text change, and then
     * keeps the Continue button's enabled state matching isFormValid.
     */
    private class EditTextWatcher implements TextWatcher {
        /**
         * Belongs to this watcher instance, so the metric is sent at most once per field for each
         * layout built by populateViews.
         */
        boolean hasTracked = false;
        String eventName;

        public EditTextWatcher(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            if (!hasTracked && org.apache.commons.lang3.StringUtils.isNotBlank(this.eventName)) {
                MetricBuilder.create().withMetricType("action").withIdentifier(this.eventName).withProperty("View", (Object) "profileFiller").send();
                hasTracked = true;
            }
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // Rechecks the form after every edit and calls setEnabled only when the state must
            // flip.
            if (isFormValid() && !continueButton.isEnabled()) {
                continueButton.setEnabled(true);
            } else if (!isFormValid() && continueButton.isEnabled()) {
                continueButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

    }
}
