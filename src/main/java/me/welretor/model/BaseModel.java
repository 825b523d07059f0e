/*
 * Base for server-synced models, carrying a Gson-mapped id, class name, update time, sync state
 * and disabled flag, plus helpers that subclasses share. updateLastSyncTime sorts a batch by
 * update time and saves the newest time in app preferences under a key the caller gives.
 * loadSyncState and saveSyncState keep the syncState field in step with SyncStateStore, keyed by
 * action type and id. buildOperations yields no operations here and is overridden by models that
 * write themselves through a content provider.
 */
package me.welretor.model;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.events.SyncState;
import me.welretor.image.ImageUtils;
import me.welretor.jobs.SyncStateStore;

public class BaseModel implements Serializable {

	private static final long serialVersionUID = -7233851582999236569L;

	/**
	 * A single Gson instance built by ImageUtils is shared by this class and every subclass.
	 */
	protected static Gson gson = ImageUtils.createGson();

	@SerializedName("Id")
	protected String id;

	@SerializedName("_Class")
	protected String className;

	@SerializedName("Updated")
	protected Date updated;

	@SerializedName("SyncState")
	protected SyncState syncState = SyncState.SYNC_COMPLETE;

    @SerializedName("IsDisabled")
    private boolean isDisabled = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public static void updateLastSyncTime(List<? extends BaseModel> objects, String preferenceKey) {
        if (objects == null || objects.isEmpty()) {
            return;
        }

        // Sorts the caller's list in place, so the list's order has changed when this returns.
        Collections.sort(objects, new UpdatedComparator());

        Date lastSyncTime = newestUpdated(objects);
        // When every entry is null or has no update time, the stored preference is left untouched.
        if (lastSyncTime == null) {
            return;
        }

        AppPreferences.saveDate(WelreTorApplication.getInstance().getApplicationContext(), preferenceKey, lastSyncTime);
    }

    /**
     * The newest time in a list sorted by UpdatedComparator: models without a time sort last, so
     * it is the last one that has a time. Null when none has one.
     */
    public static Date newestUpdated(List<? extends BaseModel> sorted) {
        // For a sorted list [B(2), A(5), null] the scan starts at the end, skips the null and
        // returns 5.
        for (int i = sorted.size() - 1; i >= 0; i--) {
            if (sorted.get(i) != null && sorted.get(i).getUpdated() != null) {
                return sorted.get(i).getUpdated();
            }
        }
        return null;
    }

    public static class UpdatedComparator implements Comparator<BaseModel> {

        // Models without an update time sort last
        @Override
        public int compare(BaseModel lhs, BaseModel rhs) {
            // Only the sign of these extremes matters: a null model, or one without an update
            // time, is placed after one that has a time, so [A(5), null, B(2)] sorts to [B(2),
            // A(5), null].
            int l = Integer.MAX_VALUE;
            int r = -l;
            if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null) {
                return l;
            } else if (rhs == null) {
                return r;
            }
            if (lhs.getUpdated() == null) {
                return l;
            }
            if (rhs.getUpdated() == null) {
                return r;
            }
            return lhs.getUpdated().compareTo(rhs.getUpdated());
        }
    }

	public SyncState loadSyncState(Context context, UserActionType syncActionType) {
		// Replaces the in-memory syncState with the value stored for this action type and this
		// model's id, and returns it.
		syncState = SyncStateStore.getSyncState(context, syncActionType, id);
		return syncState;
	}

	public void saveSyncState(Context context, SyncState syncState, UserActionType syncActionType) {
		this.syncState = syncState;
		// The field and the store are both set to the same state.
		SyncStateStore.setSyncState(context, syncActionType, id, syncState);
	}

	public ArrayList<ContentProviderOperation> buildOperations(Object... args) {
		return new ArrayList<>(0);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		BaseModel baseModel = (BaseModel) o;
        return isDisabled == baseModel.isDisabled &&
				syncState == baseModel.syncState &&
				Objects.equals(id, baseModel.id) &&
				Objects.equals(className, baseModel.className) &&
				Objects.equals(updated, baseModel.updated);
    }

	public boolean isDisabled() {
		return isDisabled;
	}

    public void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

	@Override
	public int hashCode() {

		// Only className and updated feed the hash, and equals compares both, so models that are
		// equal always hash alike.
		int result = 1;
		final int prime = 31;
		result = prime * result + ((className == null) ? 0 : className.hashCode());
		result = prime * result + ((updated == null) ? 0 : updated.hashCode());
		return result;
	}
}
