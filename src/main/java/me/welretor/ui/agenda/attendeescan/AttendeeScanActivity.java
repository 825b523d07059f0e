package me.welretor.ui.agenda.attendeescan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.UUID;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.SessionHolder;
import me.welretor.WelreTorApplication;
import me.welretor.activity.SessionTimeoutActivity;
import me.welretor.db.dao.AttendeeScanDao;
import me.welretor.jobs.AttendeeScanJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.kcwmh.walmartevents.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Scans the badges of the attendees of a session (extras sessionID and sessionTitle): the camera
 * above, the attendees scanned so far below. Each scan is queued as an AttendeeScanJob, which
 * stores it at once and sends it to the server.
 */
public class AttendeeScanActivity extends SessionTimeoutActivity implements ZBarScannerView.ResultHandler {

    /**
     * Only this code is handled here. Results for other codes go to super.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 124;

    JobManagerSingleton jobManager;

    private ZBarScannerView scannerView;
    private String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injected before anything here can queue a scan on jobManager.
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        setContentView(R.layout.attendee_scan);
        scannerView = (ZBarScannerView) findViewById(R.id.attendee_scanner_view);
        sessionId = getIntent().getStringExtra("sessionID");

        // Added only on first creation. After recreation the fragment manager restores it with its
        // first arguments, including that count.
        if (savedInstanceState == null) {
            AttendeeScanFragment fragment = new AttendeeScanFragment();
            Bundle args = new Bundle();
            args.putString("attendeeScanSessionId", sessionId);
            // The count is passed as a string and counts the scans stored when the screen opened.
            args.putString("attendeeScanCount", Integer.toString(
                    new AttendeeScanDao().getScans(sessionId, getEventId()).size()));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.attendee_scan_list, fragment)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, since the permission can be withdrawn while the screen is
        // paused.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScanner();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera. onResume starts it again.
        scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An interrupted request gives empty results. A denial leaves the camera off while the
            // list still shows.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanner();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startScanner() {
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    /**
     * An empty scan is ignored; the preview is resumed either way for the next badge.
     */
    @Override
    public void handleResult(Result rawResult) {
        String badge = StringUtils.removeStart(rawResult.getContents(), "dd://");
        if (StringUtils.isNotBlank(badge)) {
            // The job stores the session id from its first argument and the event id from its
            // scan source; the pending row is keyed by the generated sync id.
            jobManager.addJob(new AttendeeScanJob(sessionId, badge, badge, getEventId(),
                    UUID.randomUUID().toString(), System.currentTimeMillis()));
        }
        scannerView.resumeCameraPreview(this);
    }

    private String getEventId() {
        // Read on each call, so it is the event of the session current at that moment.
        return SessionHolder.getInstance(this).getSession().getEventId();
    }
}
