/*
 * Runs a ZBar camera scanner as the whole screen while the activity is in the foreground. Each
 * onResume asks for the camera permission through PermissionHelper. onPermissionResult then
 * attaches this activity as the result handler and starts the camera, and onPause stops it again.
 * A decoded code reaches handleResult. It either hands the text on and finishes the activity, or
 * shows a toast and resumes the preview so the next code can be read.
 */
package me.welretor.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.activity.SessionTimeoutActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.phone.UrlFragmentActivity;
import me.welretor.ui.util.PermissionHelper;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;
import me.welretor.util.UrlHandler;

/**
 * Scans a QR code with the camera and opens what it holds: app links and the other kinds of URL
 * UrlHandler knows go through it, any other web address opens in the in-app browser. Anything
 * else is reported and scanning goes on.
 */
public class QRCodeActivity extends SessionTimeoutActivity implements ZBarScannerView.ResultHandler, PermissionHelper.PermissionCallback {

    private static final String TAG = "QRCodeActivity";
    /**
     * Request code for the camera permission, both when asking and when the answer comes back.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 125;

    /**
     * Created once in onCreate and reused across resumes; its camera runs only between the
     * permission callback and onPause.
     */
    private ZBarScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZBarScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera starts from the permission callback, which runs at once when it is granted.
        Map<String, String> permissions = new HashMap<>();
        permissions.put(Manifest.permission.CAMERA, getString(R.string.camera));
        PermissionHelper.requestPermissions(permissions, null, CAMERA_PERMISSION_REQUEST_CODE, this,
                this, getString(R.string.scan_permission_denied));
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onPermissionResult(int requestCode) {
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Answers to other request codes go to the default handling, so only the camera answer is
        // handled here.
        if (requestCode != CAMERA_PERMISSION_REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array, which Android returns when the request is interrupted, counts as
        // a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Uses the same start path as the PermissionHelper callback.
            onPermissionResult(CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            UiUtils.showSnackbar(getString(R.string.scan_permission_denied), this);
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        String contents = rawResult.getContents();
        // Missing or blank content is refused before any URL handling. The preview must be
        // resumed, because the scanner delivers no further results until it is.
        if (contents == null || contents.trim().isEmpty()) {
            Toast.makeText(this, R.string.lead_scanning_scanned_content_is_empty, Toast.LENGTH_SHORT).show();
            scannerView.resumeCameraPreview(this);
            return;
        }
        // Trimmed so that whitespace around the code does not break the prefix checks or the URL
        // handling.
        contents = contents.trim();
        try {
            // UrlHandler gets the first try, and true means it opened the link. Other http or
            // https text then goes to the in-app browser. Text such as "mailto:x" matches neither
            // and falls through to the toast.
            if (UrlHandler.handleUrl(this, null, contents)) {
                finish();
            } else if (contents.startsWith("http://") || contents.startsWith("https://")) {
                startActivity(UrlFragmentActivity.newIntent(this, contents));
                finish();
            } else {
                Toast.makeText(this, R.string.Unable_to_open_URL, Toast.LENGTH_SHORT).show();
                scannerView.resumeCameraPreview(this);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Cannot open the scanned code", e);
            Toast.makeText(this, R.string.Unable_to_open_URL, Toast.LENGTH_SHORT).show();
            scannerView.resumeCameraPreview(this);
        }
    }
}
