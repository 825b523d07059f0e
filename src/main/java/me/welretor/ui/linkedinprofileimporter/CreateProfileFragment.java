/*
 * Edits the signed-in user's profile through ProfileFiller, which owns the four text fields, the
 * photo picker and the Done item, while this fragment wires the views and menu into it and follows
 * the lifecycle. A LinkedIn import, when asked for, runs in WebOAuthActivity, and its result
 * replaces the profile that the filler works on. Saving builds a new UserProfile from the fields
 * and sends it through ApiFacade. On success the user is stored locally before the screen closes.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.AppPreferences;
import me.welretor.WebOAuthActivity;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ProgressDialogListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.SaveItemTask;
import me.welretor.views.CircularPersonView;

/**
 * Lets the user fill in name, title, company and photo, and saves the profile from the Done item.
 * With the "ProvisionLinkedIn" argument the LinkedIn profile is imported first and its picture
 * uploaded. "fromLogin" marks the first sign-in, for analytics. The host gets RESULT_OK once the
 * profile is saved.
 */
public class CreateProfileFragment extends BaseFragment {

    /**
     * Mode of WebOAuthActivity that imports the LinkedIn profile.
     */
    private static final int LINKEDIN_IMPORT_MODE = 2;
    /**
     * This request code tells the import result apart from the photo results, which are passed on
     * to the filler.
     */
    private static final int LINKEDIN_IMPORT_REQUEST = 42;

    /**
     * Starts as the stored current user, which may be null, and is replaced by an imported
     * profile.
     */
    private UserProfile profile;
    private ProfileFiller profileFiller;
    private TextView firstNameView;
    private TextView lastNameView;
    private TextView titleView;
    private TextView companyView;

    public static CreateProfileFragment newInstance() {
        return new CreateProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // newInstance sets no arguments, so both flags read false unless a caller supplies a
        // bundle.
        boolean fromLogin = args != null && args.getBoolean("fromLogin", false);
        profile = AppPreferences.getCurrentUser(getActivity());
        profileFiller = new ProfileFiller(profile, getActivity(), this, fromLogin);
        profileFiller.initPhotoPickerForFragment();

        // The import runs once; a recreated fragment keeps what was imported.
        if (savedInstanceState == null && args != null && args.getBoolean("ProvisionLinkedIn", false)) {
            Intent intent = WebOAuthActivity.createIntent(getActivity(), LINKEDIN_IMPORT_MODE);
            // With this extra the returned intent can carry the saved user under "USER", which
            // onLinkedInProfileImported reads first.
            intent.putExtra("LINKEDIN_SAVE_USER", true);
            startActivityForResult(intent, LINKEDIN_IMPORT_REQUEST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.signin_fill_profile, container, false);
        // The host activity has its own toolbar, and the Done item replaces the continue button.
        view.findViewById(R.id.toolbar).setVisibility(View.GONE);
        view.findViewById(R.id.profile_continueButton).setVisibility(View.GONE);

        firstNameView = (TextView) view.findViewById(R.id.profile_first_name_editText);
        lastNameView = (TextView) view.findViewById(R.id.profile_last_name_editText);
        titleView = (TextView) view.findViewById(R.id.profile_title_editText);
        companyView = (TextView) view.findViewById(R.id.profile_company_editText);
        CircularPersonView photoView = view.findViewById(R.id.profile_image_imageView);
        // The filler keeps these views so that it can fill them from the profile and read them
        // back.
        profileFiller.setFirstNameView(firstNameView);
        profileFiller.setLastNameView(lastNameView);
        profileFiller.setTitleView(titleView);
        profileFiller.setCompanyView(companyView);
        profileFiller.setPhotoView(photoView);

        // With no stored user the fields stay empty.
        if (profile != null) {
            profileFiller.loadProfileIntoViews();
            photoView.setPerson(profile, 1, "profileFiller");
        }
        return view;
    }

    /**
     * The fields are wired once the menu exists, since their watchers toggle the Done item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create_profile, menu);
        profileFiller.setMenu(menu);
        profileFiller.populateFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            saveProfile();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Up navigation leaves without saving and reports the screen as cancelled.
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The photo receiver is registered only while the screen is resumed, and onPause removes
        // it.
        profileFiller.registerPhotoReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        profileFiller.unregisterPhotoReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LINKEDIN_IMPORT_REQUEST) {
            // A cancelled or failed import leaves the fields as they are.
            if (resultCode == Activity.RESULT_OK) {
                onLinkedInProfileImported(data);
            }
        } else {
            // Any other request code belongs to the filler, such as results from the photo picker.
            profileFiller.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The imported profile comes back under "USER" when it was saved; otherwise the stored current
     * user, which the import updates, is read again.
     */
    private void onLinkedInProfileImported(Intent data) {
        UserProfile imported = data != null ? (UserProfile) data.getSerializableExtra("USER") : null;
        if (imported == null) {
            imported = AppPreferences.getCurrentUser(getActivity());
        }
        if (imported == null) {
            return;
        }
        profile = imported;
        profileFiller.setProfile(profile);
        // A null view means onCreateView has not run yet, and when it does run it loads the views
        // from the profile set just above.
        if (firstNameView != null) {
            profileFiller.loadProfileIntoViews();
        }
        // The imported profile's picture is uploaded as the user's photo.
        profileFiller.startPhotoUpload();
    }

    private void saveProfile() {
        // When hasNameFields is false, nothing is sent and the screen stays open.
        if (!profileFiller.hasNameFields()) {
            return;
        }
        // The update object starts empty, so it holds only the id, user name, four text fields and
        // LinkedIn id, and no photo.
        UserProfile update = new UserProfile();
        update.setId(AppPreferences.getUserId(getActivity()));
        update.setUserName(AppPreferences.getUserName(getActivity()));
        // Each field is trimmed, so a first name typed as "  Ann " is sent as "Ann".
        update.setFirstName(firstNameView.getText().toString().trim());
        update.setLastName(lastNameView.getText().toString().trim());
        update.setTitle(titleView.getText().toString().trim());
        update.setCompany(companyView.getText().toString().trim());
        // The LinkedIn id is carried over so that an imported profile stays linked after the save.
        if (profile != null) {
            update.setLinkedInId(profile.getLinkedInId());
        }

        ApiFacade.saveUser(update, new ProgressDialogListener<UserProfile>(getActivity(), R.string.profile_updating) {
            @Override
            public void handleSuccess(ApiResponse<UserProfile> response) {
                UserProfile updatedUser = response.getValue();
                // The reply can arrive after the fragment has left its activity, and in that case
                // the user is not stored and the activity is not touched.
                if (updatedUser == null || !isAdded()) {
                    return;
                }
                WelreTorApplication.getInstance().saveUser(updatedUser);
                // SaveItemTask gets the application context because the activity is finished just
                // after.
                new SaveItemTask(getActivity().getApplicationContext()).execute(updatedUser);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void handleError(StatusCodeError error) {
            }
        });
    }

    @Override
    public String getScreenName() {
        return "profileFiller";
    }
}
