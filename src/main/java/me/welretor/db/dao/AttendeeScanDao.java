/*
 * Stores attendee scan rows in a local database and reads them back for one session within one
 * event. The database field must be set before any method runs, and the constructor requests
 * injection from the application configuration. syncAll writes server scan records inside one
 * transaction, records the last sync time and then notifies observers of the scan content URI.
 * updateScan and deleteScan also send that notification after changing a single row. getScans
 * returns rows that match both the event and the session, ordered on the updated-at column.
 */
package me.welretor.db.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.db.AppDatabase;
import me.welretor.db.tables.AttendeeScanTable;
import me.welretor.model.BaseModel;
import me.welretor.model.ScanRecord;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class AttendeeScanDao extends BaseDao {
    public static final String TAG = ClassNames.getClassName(AttendeeScanDao.class);
    /**
     * Package-private so that AttendeeScanDaoInjector, in the same package, can assign it.
     */
    AppDatabase database;


    public AttendeeScanDao() {
        WelreTorApplication.getInstance().getConfiguration().inject(this);
    }

    public List<AttendeeScanTable> getScans(String sessionId, String eventId) {
        // The finally block closes the cursor even if building a row throws, and the list is
        // returned only after every row has been read.
        com.e.a.a.c_2 cursorWrapper = database.query(AttendeeScanTable.class, buildScanQuery(sessionId, eventId));
        List<AttendeeScanTable> scans = new ArrayList<>();

        try {
            cursorWrapper.moveToFirst();
            while (!cursorWrapper.isAfterLast()) {
                scans.add(new AttendeeScanTable(cursorWrapper));
                cursorWrapper.moveToNext();
            }
            return scans;
        } finally {
            cursorWrapper.close();
        }
    }

    public void updateScan(Context context, AttendeeScanTable attendeeScan) {
        // A failed save is only logged; observers are still notified.
        boolean success = database.save(attendeeScan);
        if (!success) {
            Logger.error(TAG, "Something went wrong while updating attendee scan table");
        }
        context.getContentResolver().notifyChange(AttendeeScanTable.contentUri, null);
    }

    public void deleteScan(Context context, String scanId) {
        // Deletes by the sync-id column using the given scan id, then notifies observers whether
        // or not anything matched.
        database.delete(AttendeeScanTable.class, AttendeeScanTable.syncIdColumn.a(scanId));
        context.getContentResolver().notifyChange(AttendeeScanTable.contentUri, null);
    }

    @Override
    public void syncAll(Context context, List<? extends BaseModel> baseModels, Object... params) throws Exception {
        boolean success;
        // The event id comes from the current session, not from the records, so every row saved
        // here gets the same event id.
        String eventId = SessionHolder.getInstance(WelreTorApplication.getInstance()).getSession().getEventId();

        AttendeeScanTable attendee;
        try {
            database.beginTransaction();
            // This is an unchecked cast, so a list holding any other model type throws
            // ClassCastException inside the loop.
            for (ScanRecord scanRecord : (List<ScanRecord>) baseModels) {
                String scanId = null;
                attendee = new AttendeeScanTable();

                // An enabled record becomes a new row with sync status 1, taking its scanned user
                // and identifier only when a scanned user is present.
                if (!scanRecord.isDisabled()) {
                    if (scanRecord.getScannedUser() != null) {
                        attendee.setScannedUserId(scanRecord.getScannedUser().getUserId());
                        attendee.setIdentifier(scanRecord.getScannedUser().getUserIdentifierId());
                    }

                    attendee.setScanId(scanRecord.getScanKey());
                    attendee.setEventId(eventId);
                    attendee.setSessionId(scanRecord.getItemId());
                    attendee.setScannedText(scanRecord.getScannedData());
                    attendee.setUpdatedAt(scanRecord.getCreated().getTime());
                    attendee.setSyncStatus(1);
                }
                else {
                    // For a disabled record, rows whose session-id column holds the record's item
                    // id are deleted, and the still-empty row created above is then passed to
                    // save.
                    scanId = scanRecord.getItemId();
                    database.delete(AttendeeScanTable.class, AttendeeScanTable.sessionIdColumn.a(scanId));
                }

                // A failed save stops the loop, but the transaction is still marked successful, so
                // rows saved before it are kept.
                success = database.save(attendee);
                if (!success) {
                    break;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            // endTransaction runs even when the loop throws; in that case setTransactionSuccessful
            // has not been reached.
            database.endTransaction();
        }

        // The last sync time is recorded under the "items/%s/scans" pattern after the transaction,
        // even when a save broke the loop early.
        BaseModel.updateLastSyncTime(baseModels, "items/%s/scans");
        context.getContentResolver().notifyChange(AttendeeScanTable.contentUri, null);
    }

    /**
     * Combines an event-id condition with a session-id condition and orders the result on the
     * updated-at column.
     */
    private com.e.a.b.p buildScanQuery(String sessionId, String eventId) {
        return com.e.a.b.p.a(new com.e.a.b.i[0])
                .a(AttendeeScanTable.table)
                .a(AttendeeScanTable.eventIdColumn.a(eventId).a(AttendeeScanTable.sessionIdColumn.a(sessionId)))
                .a(new com.e.a.b.n[]{AttendeeScanTable.updatedAtColumn.h()});
    }

    @Override
    public String getName() {
        return "AttendeeScan";
    }
}
