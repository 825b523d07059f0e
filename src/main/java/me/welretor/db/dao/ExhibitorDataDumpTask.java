/*
 * Stores a meetings response. Each meeting goes through MeetingDao.syncAll, then the newest
 * meeting's updated date is saved under the "datasync?" preference key, and the
 * EXHIBITOR_DATA_DUMP update is marked as done. Finding that date sorts the response's meeting
 * list in place.
 */
package me.welretor.db.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.services.UpdateScheduler;
import me.welretor.model.BaseModel;
import me.welretor.model.Meeting2;
import me.welretor.model.MeetingsResponse;

public class ExhibitorDataDumpTask extends BaseDao {

	public ExhibitorDataDumpTask() {
		super();
	}

	@Override
	public String getName() {
		return "ExhibitorDataDump";
	}

	@Override
	public void sync(Context context, BaseModel result, Object... params) throws Exception {
		MeetingsResponse data = (MeetingsResponse) result;

		List<Meeting2> meetings = data.getMeetings();

		MeetingDao meetingDao = new MeetingDao();
		meetingDao.syncAll(context, meetings);

		saveLastSyncDate(data);

		UpdateScheduler.markUpdated(UpdateScheduler.UpdateType.EXHIBITOR_DATA_DUMP);
	}

	private void saveLastSyncDate(MeetingsResponse data) {
		Date updated = latestModifiedDate(data);
		if (updated != null) {
			AppPreferences.saveDate(WelreTorApplication.getInstance().getApplicationContext(), "datasync?", updated);
		}
	}

	/**
	 * Sorting with UpdatedComparator leaves the newest meeting last; if its updated value is null,
	 * null is returned and saveLastSyncDate saves nothing.
	 */
	private Date latestModifiedDate(MeetingsResponse data) {
		List<Date> dates = new ArrayList<>();

		List<Meeting2> meetings = data.getMeetings();

		if (meetings != null && !meetings.isEmpty()) {
			Collections.sort(meetings, new BaseModel.UpdatedComparator());
			dates.add(meetings.get(meetings.size()-1).getUpdated());
		}

		if (!dates.isEmpty()) {
			Collections.sort(dates);
			return dates.get(dates.size() - 1);
		}

		return null;
	}
}
