/*
 * Each background load reads the scan rows for this session and the current event, then makes one
 * user query per scan to fill in the name and picture. The last list is cached, so a restarted
 * loader hands it back at once. A ForceLoadContentObserver is registered on the first start and
 * removed on reset; it reloads at once while the loader is started, or marks the content changed
 * so the next start reloads.
 */
package me.welretor.ui.agenda.attendeescan;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.SessionHolder;
import me.welretor.db.dao.AttendeeScanDao;
import me.welretor.db.provider.UsersTable;
import me.welretor.db.tables.AttendeeScanTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.itemlists.ListQueries;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads the scans of a session in the current event, oldest first, each with the name and picture
 * of the stored user it was matched to; it loads again when the scans change.
 */
public class AttendeeScanLoader extends AsyncTaskLoader<List<ScannedAttendee>> {

    private final String sessionId;
    private List<ScannedAttendee> results;
    private ContentObserver observer;

    public AttendeeScanLoader(Context context, String sessionId) {
        super(context);
        this.sessionId = sessionId;
    }

    @Override
    public List<ScannedAttendee> loadInBackground() {
        // The event is read on each load, so the scans follow whatever event the session holder
        // has at that moment.
        String eventId = SessionHolder.getInstance(getContext()).getSession().getEventId();
        List<AttendeeScanTable> scans = new AttendeeScanDao().getScans(sessionId, eventId);
        List<ScannedAttendee> attendees = new ArrayList<>();
        for (AttendeeScanTable scan : scans) {
            attendees.add(toAttendee(scan));
        }
        return attendees;
    }

    private ScannedAttendee toAttendee(AttendeeScanTable scan) {
        // A scan with no update time gets 0, so it sorts as the earliest possible time.
        long time = scan.getUpdatedAt() == null ? 0L : scan.getUpdatedAt();
        String userId = scan.getScannedUserId();
        if (StringUtils.isNotBlank(userId)) {
            Cursor cursor = getContext().getContentResolver().query(UsersTable.byIdUri(userId),
                    ListQueries.UserColumns.userColumns, null, null, null);
            if (cursor != null) {
                try {
                    // No row means the matched user is not stored locally, and the scan falls
                    // through to the placeholder below.
                    if (cursor.moveToFirst()) {
                        UserProfile user = UserProfile.fromShortCursor(cursor);
                        return new ScannedAttendee(userId, user.getFirstName2(), user.getLastName2(), user.getImageUrl(), time);
                    }
                } finally {
                    // Closed in finally, so the cursor is released even when building the profile
                    // throws.
                    cursor.close();
                }
            }
        }
        // Also reached for a blank or null user id. That id is passed on as is, with an empty
        // first name and no image.
        return new ScannedAttendee(userId, "", getContext().getString(R.string.attendee), null, time);
    }

    @Override
    public void deliverResult(List<ScannedAttendee> data) {
        // Cached even while stopped, so onStartLoading can deliver it later without another query.
        results = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (results != null) {
            deliverResult(results);
        }
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(AttendeeScanTable.contentUri, true, observer);
        }
        // takeContentChanged also clears the flag, so a change seen while stopped triggers exactly
        // one reload on the next start.
        if (takeContentChanged() || results == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        // Dropping the cache makes the next start run a full load.
        results = null;
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
