package me.welretor.util.offline;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;

import java.util.List;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.ServiceContainer;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.impl.request.LeadService;
import me.welretor.api.services.StatusCodeError;
import me.welretor.db.provider.LeadTable;
import me.welretor.model.Lead;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Saves leads in the local lead table, so they show at once and survive being offline, and then
 * sends them to the server when the device is online. A lead the server accepted is stored again
 * as synced; a lead that failed stays unsynced in the table with one more retry counted.
 */
public class LeadSyncTask extends AsyncTask<Lead, Void, Void> {
    private static final String TAG = ClassNames.getClassName(LeadSyncTask.class);

    /**
     * The operation picks update over create only when the lead already has a server id.
     */
    public enum Operation {
        /** A newly captured lead. */
        CREATE,
        /** A changed lead, e.g. its qualification. */
        UPDATE,
        /** A lead whose notes were edited. */
        UPDATE_NOTES_ONLY
    }

    private final Application application;
    private final Operation operation;

    public LeadSyncTask(Application application) {
        this(application, Operation.CREATE);
    }

    public LeadSyncTask(Application application, Operation operation) {
        this.application = application;
        this.operation = operation;
    }

    @Override
    protected Void doInBackground(Lead... leads) {
        for (Lead lead : leads) {
            // A lead is sent only after its row was written, so the reply always has a row to
            // update. Offline, the lead is only stored as it came.
            if (store(lead) && OfflineNetworkUtils.isOnline(application)) {
                send(lead);
            }
        }
        return null;
    }

    /**
     * Writes the lead's row, found by the temp id it was scanned with, as it is now (synced or
     * not); LeadDao.syncAll would mark it synced, as it does for the server's leads.
     */
    private boolean store(Lead lead) {
        try {
            ContentResolver resolver = application.getContentResolver();
            ContentValues values = Lead.toContentValues(lead);
            // Update first, and insert only when no row has the temp id, so storing the same lead
            // twice leaves one row.
            if (resolver.update(LeadTable.CONTENT_URI, values, "lead_temp_id = ?", new String[]{lead.getTempId()}) == 0) {
                resolver.insert(LeadTable.CONTENT_URI, values);
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "Storing lead failed: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * A lead the server has no id for yet is created, whatever the operation.
     */
    private void send(final Lead lead) {
        ServiceContainer service = ApiFacade.getService();
        // Before the API is initialized the lead stays stored unsent, with no retry counted and
        // syncing not set.
        if (service == null) {
            return;
        }
        LeadService leadService = service.getCacheService();
        ApiResponseListener<List<Lead>> callback = new ApiResponseListener<List<Lead>>() {
            @Override
            protected void onSuccess(ApiResponse<List<Lead>> response) {
                List<Lead> saved = response.getValue();
                // Only the first returned lead is used; a blank id there keeps the id the lead
                // already had.
                if (saved != null && !saved.isEmpty() && StringUtils.isNotBlank(saved.get(0).getId())) {
                    lead.setId(saved.get(0).getId());
                }
                if (saved != null && !saved.isEmpty() && saved.get(0).hasValidLeadUser()) {
                    lead.setLeadUser(saved.get(0).getLeadUser());
                }
                // Synced even when the reply holds no lead, as the request itself succeeded.
                lead.setSynced(true);
                lead.setSyncing(false);
                storeInBackground(lead);
            }

            @Override
            protected void onNoConnection(StatusCodeError error) {
                // No connection counts as a failed try, just like an API error.
                onFailure(error);
            }

            @Override
            protected void onApiError(StatusCodeError error) {
                onFailure(error);
            }

            private void onFailure(StatusCodeError error) {
                Logger.warn(TAG, "Lead " + operation + " failed: " + error.getMessage());
                lead.setSynced(false);
                lead.setSyncing(false);
                // Each failed send adds one retry to the stored row.
                lead.setSyncRetries(lead.getSyncRetries() + 1);
                storeInBackground(lead);
            }
        };

        // Set on the object only; the row is next written from the reply, with the flag cleared
        // again.
        lead.setSyncing(true);
        // A lead without a server id is created even for an update, since the server has nothing
        // to update.
        if (operation == Operation.CREATE || StringUtils.isBlank(lead.getId())) {
            leadService.createLead(lead, callback);
        } else {
            leadService.updateLead(lead, callback);
        }
    }

    /**
     * Server replies arrive on the main thread; the table is written off it.
     */
    private void storeInBackground(final Lead lead) {
        // Each reply is stored on its own pool thread, apart from this task, which may have
        // finished by then.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                store(lead);
            }
        });
    }
}
