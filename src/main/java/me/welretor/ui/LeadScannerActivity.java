/*
 * Runs a full-screen, portrait camera scanner that turns each decoded QR code or barcode into a
 * Lead and opens its details. On every resume it asks PermissionHelper for the camera. Once the
 * camera is granted, the scanner starts and a UserIdentifierViewModel feeds known user IDs into
 * scannedLeadIds while a blocking loading dialog is shown. handleResult parses the scan with
 * parseLead and shows LeadScanningErrorDialogFragment when the identifier is not among those IDs.
 * Otherwise it queues the lead with LeadSyncTask and starts LeadDetailsFragmentActivity. The
 * camera stops in onPause, and after an empty, invalid or rejected scan resumeCameraPreview lets
 * the next code be read.
 */
package me.welretor.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.AppPreferences;
import me.welretor.activity.SessionTimeoutActivity;
import me.welretor.config.ConfigKey;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Lead;
import me.welretor.model.LeadUser;
import me.welretor.model.UserProfile;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.util.PermissionHelper;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.Logger;
import me.welretor.util.offline.LeadSyncTask;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * An activity that handles scanning leads' qr sign/barcode.
 *
 */
@SuppressLint("Registered")
public class LeadScannerActivity extends SessionTimeoutActivity implements ZBarScannerView.ResultHandler, PermissionHelper.PermissionCallback {
    /**
     * Request code passed to PermissionHelper and checked in onRequestPermissionsResult; results
     * carrying any other code go to the superclass.
     */
    private static final int LEAD_SCANNING_PERMISSIONS_REQUEST_CODE = 123;

    /**
     * Holds this activity, set in onCreate, and is used for toasts, strings and intents, including
     * from the nested dialogs' callbacks.
     */
    private Context context;
    @BindView(R.id.lead_scanner_view)
    ZBarScannerView mScannerView;
    @BindView(R.id.explore_leads_button)
    ColoredButton mExploreLeadsButton;

    /**
     * Obtained in onCreate from ViewModelProviders; its user-ID LiveData is observed in
     * onPermissionResult.
     */
    private UserIdentifierViewModel viewModel;
    /**
     *
     * This is set of valid user Ids. Anyone who scans someone whose ID is not in this will get
     * the lead scanning error dialog
     */
    private Set<String> scannedLeadIds = new HashSet<>();

    /**
     * Runs each time the camera permission is granted, so the scanner is started and a single
     * observer is attached, reusing any loading dialog that is already present.
     */
    @Override
    public void onPermissionResult(int requestCode) {
        // The handler is set before startCamera, so the first decoded frame already reaches
        // handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        DialogFragment existing = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag(LeadScanningInitDialogFragment.FRAGMENT_TAG);
        DialogFragment dialog = existing != null ? existing : new LeadScanningInitDialogFragment();
        // This method runs again on later grants, so old observers are removed first; otherwise
        // each grant would add another observer and each DONE would be handled several times.
        viewModel.getUserIdentifierIds().removeObservers(this);
        viewModel.getUserIdentifierIds().observe(
                this,
                result -> updateLoadingDialog(dialog, result)
        );
    }

    /**
     * Drives the loading dialog from the ID lookup status. LOADING shows it unless it is already
     * added, DONE merges the returned IDs into scannedLeadIds and dismisses it, and a null result
     * or any other status changes nothing.
     */
    private void updateLoadingDialog(DialogFragment dialog, UserIdentifierViewModel.UserIdentifierResult result) {
        if (result == null) {
            return;
        }

        switch (result.getStatus()) {
            case LOADING:
                if (!dialog.isAdded()) {
                    dialog.show(getSupportFragmentManager(), LeadScanningInitDialogFragment.FRAGMENT_TAG);
                }
                break;
            case DONE:
                // IDs are only ever added here, never removed, so a repeated DONE keeps earlier
                // IDs and the set absorbs duplicates.
                scannedLeadIds.addAll(result.getUserIds());
                if (dialog.isAdded()) {
                    dialog.dismiss();
                }
                break;
            default:
                // Nothing to do, just wait.
        }
    }

    /**
     * Calls resumeCameraPreview with this handler so the scanner delivers the next decoded code to
     * handleResult; it is used after an empty, invalid or rejected scan.
     */
    private void shouldRedirectToLogin() {
        mScannerView.resumeCameraPreview(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        //Init ViewModel for identifierList
        viewModel = ViewModelProviders.of(this).get(UserIdentifierViewModel.class);

        // Window features must be requested before setContentView, which is why the no-title and
        // full-screen setup comes before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.qr_scanner);
        // Binding must follow setContentView because the bound views are looked up in the inflated
        // layout, and mExploreLeadsButton is used on the next line.
        ButterKnife.bind(this);
        mExploreLeadsButton.setup(getResources().getString(R.string.explore_leads),
                UiUtils.getActionBarColor(context),
                this::onExploreLeadsClicked);
    }

    private void onExploreLeadsClicked(View view) {
        // Opens the lead list, leaving this scanner on the back stack beneath it.
        Intent intent = new Intent(context, LeadListFragmentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera permission is requested on every resume, with this activity passed as the
        // PermissionCallback; this pairs with onPause stopping the camera.
        isPinInvalid();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume's permission
        // request is where scanning starts again.
        mScannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != LEAD_SCANNING_PERMISSIONS_REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Only the first result is checked because the camera is the only permission requested
        // under this code; an empty array counts as denied and shows a snackbar.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionResult(LEAD_SCANNING_PERMISSIONS_REQUEST_CODE);
        } else {
            UiUtils.showSnackbar(context.getResources().getString(R.string.scan_permission_denied),
                    LeadScannerActivity.this);
        }
    }

    /**
     * Reached from the error dialog's notes button. A blank temp ID shows an invalid-lead toast;
     * otherwise the lead is queued with saveLeadOffline and its details open with the additional
     * true argument.
     */
    private void openLeadDetails(Lead lead) {
        if (!StringUtils.isNotBlank(lead.getTempId())) {
            Toast.makeText(context, context.getString(R.string.lead_is_invalid),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        saveLeadOffline(lead);
        startActivity(
                LeadDetailsFragmentActivity.createIntent(context, lead.getTempId(),
                        1, true));
    }

    @Override
    public void handleResult(Result rawResult) {
        String resultContent = rawResult.getContents();
        BarcodeFormat scanFormat = rawResult.getBarcodeFormat();
        try{
            // A blank or null payload is rejected with a toast, and the preview is resumed so
            // scanning continues without leaving the screen.
            if (StringUtils.isBlank(resultContent)) {
                Logger.log("Scanned content is empty");
                Toast.makeText(this, R.string.lead_scanning_scanned_content_is_empty,
                        Toast.LENGTH_SHORT).show();
                shouldRedirectToLogin();
                return;
            }

            Lead scanned = parseLead(resultContent, scanFormat.getId());
            // Leads whose identifier is null or not among the loaded IDs open the error dialog.
            // While the IDs have not arrived the set is empty, so every scan lands here. The
            // preview is not resumed on this path, so scanning waits until the dialog's OK button
            // calls shouldRedirectToLogin.
            if (!scannedLeadIds.contains(scanned.getLeadUser().getIdentifier())) {
                LeadScanningErrorDialogFragment.newInstance(scanned)
                        .show(getSupportFragmentManager(), LeadScanningErrorDialogFragment.FRAGMENT_TAG);
                return;
            }

            // The lead is queued with LeadSyncTask before navigation starts.
            saveLeadOffline(scanned);
            if (StringUtils.isNotBlank(scanned.getTempId())) {
                startActivity(
                        LeadDetailsFragmentActivity.createIntent(context, scanned.getTempId(),
                                1));
            } else {
                Toast.makeText(context, context.getString(R.string.lead_is_invalid),
                        Toast.LENGTH_SHORT).show();
                shouldRedirectToLogin();
            }
        } catch (Exception e) {
            // Any exception from parsing or lookup shows a failure toast, is logged under the
            // "Offline" tag and closes the scanner instead of resuming it.
            Toast.makeText(this, R.string.lead_scanning_scan_failed_error_msg,
                    Toast.LENGTH_SHORT).show();
            Logger.logException("Offline", e.getMessage(), e);
            finish();
        }
	}

	/**
	 * Builds a one-entry map from the camera permission to its display name and hands it to
	 * PermissionHelper, together with this activity twice and the denial text.
	 */
	private void isPinInvalid() {
        Map<String, String> mAccessRequests = new HashMap<>();
        mAccessRequests.put(Manifest.permission.CAMERA,
                context.getString(R.string.camera));
        PermissionHelper.requestPermissions(mAccessRequests, null,
                LEAD_SCANNING_PERMISSIONS_REQUEST_CODE, this,
                this, context.getString(R.string.scan_permission_denied));
    }

    private Lead parseLead(String resultContent, int scanFormat) {
		LeadUser leadUser = new LeadUser();

        String expression = null;
        String groupNames = null;

        if (resultContent.startsWith("dd://")) {
            leadUser.setIdentifier(StringUtils.removeStart(resultContent,"dd://"));
        } else {
            expression = CloudConfigFileManager.getConfigValue(this, ConfigKey.BADGE_SCAN_PARSE_EXPRESSION);
            groupNames = CloudConfigFileManager.getConfigValue(this, ConfigKey.BADGE_SCAN_PARSE_GROUPS);
        }

        if(!StringUtils.isEmpty(groupNames) && !StringUtils.isEmpty(expression)){
            // Case-insensitive, and DOTALL so that a dot also matches newlines in multi-line scan
            // content.
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);


            Matcher matcher = pattern.matcher(resultContent);
            // find uses the first match anywhere in the content; with no match the LeadUser keeps
            // a null identifier.
            if(matcher.find()){
                int count = matcher.groupCount();
                // Group names map to capturing groups by position: names[i] fills group i + 1,
                // names beyond the group count are skipped, and unrecognised or untrimmed names
                // are ignored. For example, "id,firstname,email" with two groups sets the
                // identifier from group 1 and the first name from group 2, and leaves email unset.
                String[] names = groupNames.split(",");
                for(int i=0;i<names.length;i++){
                    if(count > i){
                        if("id".equalsIgnoreCase(names[i])){
                            leadUser.setIdentifier(matcher.group(i + 1));
                        }
                        else if("firstname".equalsIgnoreCase(names[i])){
                            leadUser.setFirstName(matcher.group(i + 1));
                        }
                        else if("lastname".equalsIgnoreCase(names[i])){
                            leadUser.setLastName(matcher.group(i + 1));
                        }
                        else if("email".equalsIgnoreCase(names[i])){
                            leadUser.setEmailAddress(matcher.group(i + 1));
                        }
                        else if("title".equalsIgnoreCase(names[i])){
                            leadUser.setTitle(matcher.group(i + 1));
                        }
                        else if("company".equalsIgnoreCase(names[i])){
                            leadUser.setCompany(matcher.group(i + 1));
                        }
                    }
                }
            }
        }


        Lead lead = new Lead();
        lead.setScannedData(resultContent);

        // Scan type is 1 for QR codes and 2 for every other barcode format.
        if(scanFormat == BarcodeFormat.QRCODE.getId()){
            lead.setScanType(1);
        }
        else{
            lead.setScanType(2);
        }

        // The same millisecond value serves as the retry stamp and, below, as the creation date,
        // so both record the scan moment.
        lead.setTryNextStamp(System.currentTimeMillis());
        lead.setSynced(false);
        lead.setLeadUser(leadUser);
        lead.setSource(1);
        // A random 15-character alphanumeric temp ID, which handleResult and openLeadDetails pass
        // to the details screen.
        lead.setTempId(RandomStringUtils.randomAlphanumeric(15));
        lead.setCreated(new Date(lead.getTryNextStamp()));
        UserProfile userProfile = new UserProfile();
        // The lead is attributed to the user ID stored in AppPreferences.
        userProfile.setId(AppPreferences.getUserId(this));
        lead.setUser(userProfile);

        return lead;
	}

    private void saveLeadOffline(Lead lead) {
        // Each call starts a new LeadSyncTask, which is given the Application rather than this
        // activity.
        new LeadSyncTask(getApplication()).execute(lead);
    }

    /**
     * Dialog shown for a scan whose identifier is not among the known IDs. OK resumes the camera
     * preview and the notes button opens the scanned lead's details. The lead travels as a
     * Serializable argument, so it survives the fragment being recreated.
     */
    public static class LeadScanningErrorDialogFragment extends DialogFragment {
        static final String FRAGMENT_TAG = "me.welretor.ui.LeadScannerActivity.b";

        static LeadScanningErrorDialogFragment newInstance(Lead lead){
            Bundle args = new Bundle();
            args.putSerializable("key_lead", lead);
            LeadScanningErrorDialogFragment fragment = new LeadScanningErrorDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Cancelling is disabled on both the fragment and the built dialog, so the user must
            // choose one of the buttons.
            setCancelable(false);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.lead_scanning_error_dialog_title)
                    .setMessage(R.string.lead_scanning_error_dialog_msg)
                    .setPositiveButton(android.R.string.ok, this::onRescanClicked)
                    .setNeutralButton(R.string.lead_scanning_error_dialog_button_notes, this::onNotesClicked)
                    .setCancelable(false)
                    .create();
        }

        /**
         * Dismisses first, then resumes scanning; the cast relies on the dialog being hosted by
         * LeadScannerActivity, as it is when shown from handleResult.
         */
        private void onRescanClicked(DialogInterface dialog, int which) {
            dismiss();
            ((LeadScannerActivity)getActivity()).shouldRedirectToLogin();
        }

        private void onNotesClicked(DialogInterface dialog, int which) {
            dismiss();
            // Reads back the lead stored by newInstance; openLeadDetails then checks its temp ID.
            Lead lead = (Lead) getArguments().getSerializable("key_lead");
            ((LeadScannerActivity)getActivity()).openLeadDetails(lead);
        }
    }

    /**
     * Blocking dialog with a custom layout, shown while IDs load and dismissed by
     * updateLoadingDialog on DONE. It cannot be cancelled through either the fragment or the
     * AlertDialog.
     */
    public static class LeadScanningInitDialogFragment extends DialogFragment {
        static final String FRAGMENT_TAG = "me.welretor.ui.LeadScannerActivity.a";

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(false);
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.lead_scanning_initializing_dialog_fragment, null);
            return new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
    }
}
