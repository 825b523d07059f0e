/*
 * Binds a UserProfile to four text views and a circular photo view. It keeps the done menu item
 * visible and enabled only while both name fields hold non-blank text, and sends action metrics
 * for photo taps and first field edits. Callers construct it, pass the views and menu through the
 * setters, create one photo picker, then call populateFields. onActivityResult must be forwarded
 * to the picker, and the photo receiver registered and unregistered around the screen's lifetime.
 * A picked or downloaded image goes to handlePhotoUri, which starts the upload and shows the local
 * URI at once; a later photo_uploaded broadcast swaps in the URL from the uploaded Image.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import me.welretor.LoginFlowTracker;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ImageUploadService;
import me.welretor.config.ConfigKey;
import me.welretor.image.ImageDownloadTask;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Image;
import me.welretor.model.UserProfile;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.ImagePicker;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class ProfileFiller {

    private Activity activity;
    private TextView firstNameView;
    private TextView lastNameView;
    private TextView titleView;
    private TextView companyView;
    private CircularPersonView photoView;
    /**
     * Shared with the broadcast receiver and handlePhotoUri, which both write its image URL;
     * setProfile swaps it for later calls but does not refresh any view.
     */
    private UserProfile profile;
    /**
     * Stays null unless setMenu is called; only then does populateFields attach the edit watchers
     * and setDoneEnabled have an item to change.
     */
    private Menu menu;

    private ImagePicker photoPicker;
    private Fragment fragment;
    private BroadcastReceiver photoReceiver;
    private boolean initialLogin;

    public ProfileFiller(UserProfile profile, Activity activity, Fragment fragment, boolean initialLogin) {
        this.profile = profile;
        this.fragment = fragment;
        this.activity = activity;
        this.initialLogin = initialLogin;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    public ImagePicker getPhotoPicker() {
        return photoPicker;
    }

    public void setFirstNameView(TextView firstNameView) {
        this.firstNameView = firstNameView;
    }

    public void setLastNameView(TextView lastNameView) {
        this.lastNameView = lastNameView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setCompanyView(TextView companyView) {
        this.companyView = companyView;
    }

    public void setPhotoView(CircularPersonView photoView) {
        this.photoView = photoView;
    }

    public void initPhotoPickerForActivity() {
        // The picker reports the chosen URI to handlePhotoUri; this and the fragment variant each
        // replace photoPicker, so the last call wins.
        photoPicker = new ImagePicker(activity, (uri) -> handlePhotoUri(uri));
    }

    public void initPhotoPickerForFragment() {
        photoPicker = new ImagePicker(fragment, (uri) -> handlePhotoUri(uri));
    }

    public void populateFields() {
        // Snapshot each view's current text first; a view that was never set yields null, so its
        // text is left alone below.
        final String firstName = firstNameView != null ? firstNameView.getText().toString() : null;
        final String lastName = lastNameView != null ? lastNameView.getText().toString() : null;
        final String title = titleView != null ? titleView.getText().toString() : null;
        final String company = companyView != null ? companyView.getText().toString() : null;

        // Watchers are only attached when a menu exists, which lets FieldTextWatcher use menu
        // without a null check; all four text views must be set in that case.
        if (menu != null) {
            this.firstNameView.addTextChangedListener(new FieldTextWatcher("enterFirstNameTextField"));
            this.lastNameView.addTextChangedListener(new FieldTextWatcher("enterLastNameTextField"));
            this.titleView.addTextChangedListener(new FieldTextWatcher("enterTitleTextField"));
            this.companyView.addTextChangedListener(new FieldTextWatcher("enterCompanyTextField"));
        }

        // photoView must be set before this call; a non-clickable photo view gets no tap handler.
        if (photoView.isClickable()) {
            photoView.setOnClickListener(v -> {
                onPhotoButtonClick(v);
            });
        }

        // Put back the text the views held before the listeners were attached
        if (firstName != null) {
            this.firstNameView.setText(firstName);
        }
        if (lastName != null) {
            this.lastNameView.setText(lastName);
        }
        if (title != null) {
            this.titleView.setText(title);
        }
        if (company != null) {
            this.companyView.setText(company);
        }

        // Sets the done item's starting state, e.g. first name "Ann" with a blank last name gives
        // false, so the item is hidden and disabled.
        setDoneEnabled(hasNameFields());
    }

    private void onPhotoButtonClick(View v) {
        MetricBuilder builder = MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("changeProfilePhotoButton")
                .withProperty("View", "profileFiller");
        trackInitialLogin(builder);
        builder.send();

        // A base metric carrying the View property is handed to the picker together with the
        // cancel identifier.
        photoPicker.showImageSourceDialog("cancelProfilePhotoAction", MetricBuilder.create()
                .withProperty("View", "profileFiller"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // photoPicker must already have been created by one of the init methods.
        photoPicker.onActivityResult(requestCode, resultCode, intent);
    }

    public void registerPhotoReceiver() {
        photoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The upload result is optional: without the extra, or with a null Image, the view
                // is still redrawn from the profile as it stands.
                if (intent.hasExtra("photoUploadResult")) {
                    Image photoUploadResult = (Image) intent.getSerializableExtra("photoUploadResult");
                    if (photoUploadResult != null) {
                        profile.setImageUrl(photoUploadResult.getUrl());
                    }
                }
                photoView.setPerson(profile, 1, "profileFiller");
            }
        };
        IntentFilter intentFilter = new IntentFilter("me.welretor.photo_uploaded");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts sent by
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(photoReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(photoReceiver, intentFilter);
        }
    }

    public void unregisterPhotoReceiver() {
        // Does nothing if registerPhotoReceiver was never called; photoReceiver is not cleared
        // afterwards, so call this once per registration.
        if (photoReceiver != null)
            activity.unregisterReceiver(photoReceiver);
    }

    /**
     * All four text views must be set. Fields that fail the StringUtils.isNotBlank check leave the view's current
     * text as it is.
     */
    public void loadProfileIntoViews() {
        if (StringUtils.isNotBlank(profile.getFirstName2())) {
            firstNameView.setText(profile.getFirstName2());
        }

        if (StringUtils.isNotBlank(profile.getLastName2())) {
            lastNameView.setText(profile.getLastName2());
        }
        if (StringUtils.isNotBlank(profile.getTitle())) {
            titleView.setText(profile.getTitle());
        }
        if (StringUtils.isNotBlank(profile.getCompany())) {
            companyView.setText(profile.getCompany());
        }
    }

    public boolean hasTitle() {
        return hasRequiredField("title");
    }

    public boolean hasCompany() {
        return hasRequiredField("company");
    }

    public boolean hasRequiredField(String field) {
        String requiredFieldsForRegistration = CloudConfigFileManager.getConfigValue(activity, ConfigKey.REQUIRED_FIELDS_FOR_REGISTRATION);
        // The config value is lowercased and searched as a substring, so "Title, Company" matches
        // both "title" and "company"; callers must pass the field name in lower case.
        return requiredFieldsForRegistration.toLowerCase(Locale.US).contains(field);
    }

    public boolean hasNameFields() {
        // Trimming makes whitespace-only names count as empty: "  " trims to length 0 and the
        // result is false. Both name views must be set.
        return firstNameView.getText().toString().trim().length() > 0 && lastNameView.getText().toString().trim().length() > 0;
    }

    public void startPhotoUpload() {
        ImageDownloadTask downloadTask = new ImageDownloadTask(activity, activity.getString(R.string.downloading_image_));
        downloadTask.setCallback(uri -> {
            onPhotoUriReady(uri);
        });
        downloadTask.execute(profile.getPictureUrl());
    }

    private void onPhotoUriReady(Uri uri) {
        // A failed download (null URI) is dropped silently here, unlike a null passed straight to
        // handlePhotoUri, which shows an error toast.
        if (uri != null) {
            handlePhotoUri(uri);
        }
    }

    /**
     * Visibility and enabled state always move together; without a menu this does nothing.
     */
    private void setDoneEnabled(boolean enabled) {
        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.action_done);
            menuItem.setVisible(enabled);
            menuItem.setEnabled(enabled);
        }
    }

    private void handlePhotoUri(Uri photoUri) {
        if (photoUri == null) {
            Toast.makeText(activity, R.string.error_uploading_photo, Toast.LENGTH_SHORT).show();
            return;
        } else {
            ImageUploadService.startUpload(activity, profile.getId(), photoUri);
        }

        // The local URI is stored as the image URL so photoView shows the picked image right away;
        // the photo_uploaded receiver later replaces it with the uploaded Image URL.
        profile.setImageUrl(photoUri.toString());
        photoView.setPerson(profile, 1, "profileFiller");
    }

    private void trackInitialLogin(MetricBuilder builder) {
        if (initialLogin) {
            // The property value comes from LoginFlowTracker at send time; the constructor flag
            // only decides whether it is added.
            builder.withProperty("InitialLogin", LoginFlowTracker.create(activity).isInitialLogin());
        }
    }

    private class FieldTextWatcher implements TextWatcher {
        private String fieldName;
        /**
         * Latch so each watcher sends its edit metric only on the first text change it sees.
         */
        private boolean fieldChanged = false;

        public FieldTextWatcher(String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!fieldChanged && StringUtils.isNotBlank(fieldName)) {
                trackFieldEdit();
                fieldChanged = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            MenuItem doneItem;
            if ((doneItem = menu.findItem(R.id.action_done)) != null) {
                // Flips the item only when its state disagrees with the name check, e.g. an
                // enabled item with the last name erased to "" gets disabled; otherwise nothing
                // changes.
                if (hasNameFields() && !doneItem.isEnabled()) {
                    setDoneEnabled(true);
                } else if (!hasNameFields() && doneItem.isEnabled()) {
                    setDoneEnabled(false);
                }
            }
        }

        private void trackFieldEdit() {
            MetricBuilder builder = MetricBuilder.create()
                    .withMetricType("action")
                    .withIdentifier(fieldName)
                    .withProperty("View", "profileFiller");
            trackInitialLogin(builder);
            builder.send();
        }
    }
}
