/*
 * Records an attendee scan locally as soon as it is queued, then sends it to the server and
 * rewrites the local row from the reply. onAdded saves a row built from the constructor fields,
 * with a status picked by offline mode. onRun calls ApiFacade.createRecord; on success it removes
 * rows by userId and saves a row that adds the server's scan key, scanned user and creation time.
 * The job is persisted, needs network, and shares its group with other scan jobs, so the queue
 * runs them one at a time.
 */
package me.welretor.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import org.apache.commons.lang3.StringUtils;

import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.db.dao.AttendeeScanDao;
import me.welretor.db.tables.AttendeeScanTable;
import me.welretor.image.ImageUtils;
import me.welretor.model.ScanRecord;
import me.welretor.model.UserProfile;

/**
 * Creates a new attendee scan record
 */

public class AttendeeScanJob extends Job {

    private String eventId;
    private String attendeeId;
    private String scanSource;
    private String badgeId;
    /**
     * Also stored as the row's sync id, and passed to deleteScan on success.
     */
    private String userId;
    private long scanTime;

    public AttendeeScanJob(String eventId, String attendeeId, String badgeId, String scanSource, String userId, long scanTime) {
        // Jobs share the "attendee_scan_user_action" group passed to the builder.
        super(new Params(JobPriority.highPriority).requireNetwork().persist()
                .groupBy("attendee_scan_user_action"));
        this.attendeeId = attendeeId;
        this.badgeId = badgeId;
        this.eventId = eventId;
        this.scanSource = scanSource;
        this.userId = userId;
        this.scanTime = scanTime;
    }

    @Override
    public void onAdded() {
        // With fail set to true, buildScanRecord returns before reading the response, so passing
        // null here is expected.
        AttendeeScanTable scanRecord = buildScanRecord(null, true);
        AttendeeScanDao scanDao = new AttendeeScanDao();
        scanDao.updateScan(WelreTorApplication.getInstance(), scanRecord);

    }

    @Override
    protected void onCancel(int i, Throwable throwable) {

    }

    /**
     * Every failure returns RetryConstraint.RETRY, unlike the other jobs here, which return RetryConstraint.CANCEL.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        return RetryConstraint.RETRY;
    }

    @Override
    public void onRun() throws Throwable {

        // Only eventId, attendeeId, badgeId and scanTime are sent; scanSource and userId stay
        // local.
        ApiFacade.createRecord(eventId, attendeeId, badgeId, scanTime, new ApiResponseListener<ScanRecord>() {

            @Override
            protected void onSuccess(ApiResponse<ScanRecord> response) {
                AttendeeScanTable scanRecord = buildScanRecord(response, false);
                AttendeeScanDao scanDao = new AttendeeScanDao();
                // Deletes by userId, the value written as sync id, before saving the row built
                // from the reply.
                scanDao.deleteScan(WelreTorApplication.getInstance(), userId);
                scanDao.updateScan(WelreTorApplication.getInstance(), scanRecord );
            }

            @Override
            protected void onApiError(StatusCodeError statusCodeError) {
                // Nothing local is rewritten on an API error, so the row keeps the status set in
                // onAdded.
                super.onApiError(statusCodeError);
            }
        });
    }

    private AttendeeScanTable buildScanRecord(ApiResponse<ScanRecord> response, boolean fail) {
        AttendeeScanTable scanRecord = new AttendeeScanTable();
        // Column names don't follow field names here: scanSource goes into eventId and eventId
        // into sessionId.
        scanRecord.setEventId(scanSource);
        scanRecord.setSyncId(userId);
        scanRecord.setScannedText(badgeId);
        scanRecord.setIdentifier(attendeeId);
        scanRecord.setSessionId(eventId);
        scanRecord.setUpdatedAt(scanTime);

        // Status 2 in offline mode, 3 otherwise.
        if (fail) {
            if (ImageUtils.isOfflineMode(WelreTorApplication.getInstance())) {
                scanRecord.setSyncStatus(2);
            } else {
                scanRecord.setSyncStatus(3);
            }
            return scanRecord;
        }

        // A reply with a null value leaves the row with no sync status, scan id or server time
        // set.
        if (response.getValue() != null) {
            UserProfile scanUser = response.getValue().getScannedUser();
            scanRecord.setScanId(response.getValue().getScanKey());

            // A non-blank scanned user id gives status 1; a missing user or a blank id such as "
            // " gives 4.
            if (scanUser != null && StringUtils.isNotBlank(scanUser.getUserId())) {
                scanRecord.setScannedUserId(scanUser.getUserId());
                scanRecord.setSyncStatus(1);

            } else {
                scanRecord.setSyncStatus(4);
            }

            // Overwrites the scanTime copied above with the server's creation time.
            scanRecord.setUpdatedAt(response.getValue().getCreated().getTime());
        }

        return scanRecord;
    }


}
