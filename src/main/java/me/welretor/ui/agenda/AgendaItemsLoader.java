/*
 * Background loader that assembles agenda items from the content provider, with the mode chosen by
 * type. Mode 1 loads items by id list; 110 loads one day's items for a group, by booth label or by
 * filter, plus micro-session counts; 131 adds meetings, reads a micro-session flag and merges
 * per-day header items into a sorted list. Its first start registers one observer on the items,
 * filter-reference and meeting tables, so any change there forces a reload. The last result is
 * cached and redelivered on later starts.
 */
package me.welretor.ui.agenda;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import me.welretor.db.dao.MeetingDao;
import me.welretor.db.provider.FilterReferenceTable;
import me.welretor.db.provider.ItemsTable;
import me.welretor.db.tables.MeetingTable;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.Logger;

public class AgendaItemsLoader extends androidx.loader.content.AsyncTaskLoader<List<AgendaItem>> {

	private Context context;

	private List<String> ids;

	private List<AgendaItem> results;

	private Date date;

	/**
	 * Written on the load thread by readSessionFlags and may be read from another thread through
	 * hasSessions.
	 */
	private volatile boolean sessionsPresent;

	private boolean hasLabel;
	private String filterId;
	private String groupId;
	private int type;

	private androidx.loader.content.Loader<List<AgendaItem>>.ForceLoadContentObserver contentObserver;

	private String label;
	private String timeZoneId;

	/**
	 * Loaded from MeetingDao only in mode 131; queryDays and queryAll both add these entries.
	 */
	private List<MeetingTable> extraEntries = new ArrayList<MeetingTable>();

	/**
	 * Constructor for date-based loading (mode 110); a non-blank label switches to the booth
	 * query.
	 */
	public AgendaItemsLoader(Context context, Date date, String groupId,
			String filterId, String timeZone, int type, String label) {
		super(context);
		this.context = context;
		this.date = date;
		this.filterId = filterId;
		this.groupId = groupId;
		timeZoneId = timeZone;
		this.type = type;
		this.label = label;
		hasLabel = org.apache.commons.lang3.StringUtils.isNotBlank(label);
	}

	/**
	 * Constructor for id-based loading (modes 1 and 131); date stays null.
	 */
	public AgendaItemsLoader(Context context, String timeZoneId,
			List<String> ids, int type) {
		super(context);
		this.context = context;
		this.ids = ids;
		this.type = type;
		this.timeZoneId = timeZoneId;
	}

	public boolean hasSessions() {
		return sessionsPresent;
	}

	@Override
	public List<AgendaItem> loadInBackground() {
		return loadItems();
	}

	/**
	 * Reads the Days column, adds each meeting's start, sorts ascending and turns the values into
	 * one header item per calendar day. Returns null if the query returns no cursor.
	 */
	public List<AgendaItem> queryDays(ContentResolver resolver1) {
		Cursor cursor = resolver1.query(ItemsTable.getAgendaIdsDaysUri(),
				new String[] { "Days" }, null, null, null);
		List<Long> days = new ArrayList<Long>();
		if (cursor == null)
			return null;
		try {
			while (cursor.moveToNext()) {
				days.add(cursor.getLong(0));
			}
		} catch (Exception e1) {
			Logger.error(Logger.DEFAULT_TAG, e1.toString(), e1);
		} finally {
			cursor.close();
		}
		for (MeetingTable table : extraEntries) {
			days.add(table.getStartTime());
		}
		Collections.sort(days);
		return toDayItems(days);
	}

	public Map<String, AgendaItem> queryByDate(ContentResolver resolver1) {
		Map<String, AgendaItem> data = new com.google.gson.internal.LinkedTreeMap<String, AgendaItem>();
		// Builds a window from local midnight of date to its last millisecond, shifted into the
		// configured zone. With the device at UTC+2 and the zone at UTC-5 the offset is 7h, so
		// local midnight (22:00 UTC the previous day) moves to 05:00 UTC, which is midnight in the
		// event zone. With no date, both bounds are now.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		Date today = new Date();
		Date endOfDay = new Date();
		Cursor cursor = null;
		if (date != null) {
			long now = date.getTime();
			int offset = timeZoneOffset(now, timeZoneId);
			cal.setTime(org.apache.commons.lang3.time.DateUtils.truncate(date, Calendar.DATE));
			cal.add(Calendar.MILLISECOND, offset);
			today = cal.getTime();

			cal.setTime(org.apache.commons.lang3.time.DateUtils.addMilliseconds(org.apache.commons.lang3.time.DateUtils.ceiling(date, Calendar.DATE), -1));
			cal.add(Calendar.MILLISECOND, offset);
			endOfDay = cal.getTime();
		}
		if (hasLabel) {
			cursor = resolver1.query(ItemsTable.getBoothAgendaUri(label, today,
					endOfDay, filterId), ListQueries.ItemColumns.itemColumns, null, null,
					null);
		} else if (filterId != null) {
			cursor = resolver1.query(ItemsTable.getAgendaForParentUri(groupId,
					today, endOfDay, filterId), ListQueries.ItemColumns.itemColumns, null,
					null, null);
		} else {
			cursor = resolver1.query(ItemsTable.getAgendaUri(groupId, today,
					endOfDay), ListQueries.ItemColumns.itemColumns, null, null, null);
		}
		if (cursor == null)
			return null;
		try {
			while (cursor.moveToNext()) {
				AgendaItem agendaItem = new AgendaItem(cursor);
				// Without a filter only top-level items (blank parent id) are kept; with a filter,
				// child items are kept too. A repeated id replaces the earlier entry.
				if (filterId != null
						|| org.apache.commons.lang3.StringUtils.isBlank(agendaItem.session
								.getParentItemId())) {
					data.put(agendaItem.session.getId(), agendaItem);
				}
			}
		} catch (Exception e1) {
			Logger.error(Logger.DEFAULT_TAG, e1.toString(), e1);
		} finally {
			cursor.close();
		}
		return data;
	}

	@Override
	public void deliverResult(List<AgendaItem> data) {
		setResult(data);
	}

	public Map<String, AgendaItem> queryAll(ContentResolver resolver1) {
		Map<String, AgendaItem> data = new com.google.gson.internal.LinkedTreeMap<String, AgendaItem>();
		Cursor cursor = resolver1.query(ItemsTable.getAgendaIdsUri(ids),
				ListQueries.ItemColumns.itemColumns, null, null,
				"case when start_date is  null then 1 else 0 end , start_date , items.name COLLATE NOCASE ");
		if (cursor == null)
			return null;
		try {
			while (cursor.moveToNext()) {
				AgendaItem agendaItem = new AgendaItem(cursor);
				data.put(agendaItem.session.getId(), agendaItem);
			}
		} catch (Exception e1) {
			Logger.error(Logger.DEFAULT_TAG, e1.toString(), e1);
		} finally {
			cursor.close();
		}
		for (MeetingTable table : extraEntries) {
			AgendaItem agendaItem = new AgendaItem(table);
			// Meetings are keyed by their bookmark id, so one sharing an id with a session
			// replaces it.
			data.put(agendaItem.bookmark.getId(), agendaItem);
		}
		return data;
	}

	public List<AgendaItem> loadItems() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		List<AgendaItem> agendaItemList = new ArrayList(Collections.EMPTY_LIST);
		ContentResolver resolver = context.getContentResolver();
		Map<String, AgendaItem> dataStructure = new HashMap<String, AgendaItem>();
		// Any other type leaves the map empty and returns an empty list.
		switch (type) {
		case 1:
			dataStructure = queryAll(resolver);
			break;
		case 110:
			dataStructure = queryByDate(resolver);
			applyCounts(110, dataStructure, resolver);
			break;
		case 131:
			// Flags and meetings are read before queryAll and queryDays because both of those read
			// extraEntries.
			readSessionFlags(resolver);
			extraEntries = new MeetingDao().getAllMeetings();
			dataStructure = queryAll(resolver);
			applyCounts(131, dataStructure, resolver);
			// merge the day headers with the items
			List<AgendaItem> days = queryDays(resolver);
			if (days != null) {
				days.addAll(dataStructure.values());
			}
			// Sorting uses AgendaItem's own ordering; afterwards a single leading entry whose
			// start time is zero is dropped.
			Collections.sort(days);
			if (days.size() > 0 && days.get(0).getStart().getTime() == 0) {
				days.remove(0);
			}
			return days;
		}
		agendaItemList.addAll(dataStructure.values());

		return agendaItemList;
	}

	// Loader callbacks

	public void setResult(List<AgendaItem> data) {
		// When the loader is reset, new data is not stored.
		if (isReset()) {
			return;
		}

		// The result is cached even while stopped, so onStartLoading can redeliver it.
		results = data;

		if (isStarted()) {
			super.deliverResult(results);
		}
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		if (results != null) {
			setResult(results);
		}
		// Registered only once, with descendant notifications on, and kept until onReset
		// unregisters it.
		if (contentObserver == null) {
			contentObserver = new androidx.loader.content.Loader.ForceLoadContentObserver();
			getContext().getContentResolver().registerContentObserver(ItemsTable.CONTENT_URI,
					true, contentObserver);
			getContext().getContentResolver().registerContentObserver(
					FilterReferenceTable.CONTENT_URI, true, contentObserver);
			getContext().getContentResolver().registerContentObserver(MeetingTable.contentUri,
					true, contentObserver);
		}

		// Reloads when content changed while stopped or when nothing is cached yet.
		if (takeContentChanged() || results == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Stops any running load, drops the cache and unregisters the observer, so the next start
		// reloads from scratch.
		onStopLoading();
		results = null;
		if (contentObserver != null) {
			getContext().getContentResolver()
					.unregisterContentObserver(contentObserver);
			contentObserver = null;
		}
	}

	// Helper methods
	private List<AgendaItem> toDayItems(List<Long> data) {
		Map<Long, AgendaItem> result = new HashMap<Long, AgendaItem>();
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d, yyyy",
				Locale.US);
		Set<String> dates = new LinkedHashSet<String>();
		if (!org.apache.commons.lang3.StringUtils.isEmpty(timeZoneId)) {
			sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		}
		for (Long date : data) {
			if (date != 0L) {
				Date dayItemDate = new Date(date);
				if (!dates.contains(sdf.format(dayItemDate))) {
					dates.add(sdf.format(dayItemDate));
					result.put(date, new AgendaItem(date, sdf.format(dayItemDate)));
				}
			}
		}
		return new ArrayList<AgendaItem>(result.values());
	}

	// Query Methods
	protected void applyCounts(int type, final Map<String, AgendaItem> data,
			ContentResolver resolver) {

		Cursor c = null;
		if (type == 110) {
			c = resolver.query(ItemsTable.getMicroSessionsListUri(groupId),
					AgendaCountColumns.COLUMNS, null, null, null);
		} else {
			c = resolver.query(ItemsTable.getMicroSessionsIdsUri(ids),
					AgendaCountColumns.COLUMNS, null, null, null);
		}
		try {

			if (c != null && c.moveToFirst()) {

				// Reads column 0 as an item id and column 1 as a count; ids that are not in data
				// are ignored.
				do {
					String id = c.getString(0);

					if (data.containsKey(id)) {
						data.get(id).sortRank = c.getInt(1);
					}
				} while (c.moveToNext());

			}
		} catch (Exception e1) {
			Logger.error(Logger.DEFAULT_TAG, e1.toString(), e1);
		} finally {
			if (c != null)
				c.close();
		}
	}

	protected void readSessionFlags(ContentResolver resolver) {
		Cursor c = resolver.query(ItemsTable.hasMicroSessionsUri(), null, null,
				null, null);
		try {
			if (c != null && c.moveToFirst()) {
				do {
					// Each row overwrites the flag, so the last row decides whether its first
					// column is above zero.
					sessionsPresent = c.getInt(0) > 0;
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(Logger.DEFAULT_TAG, e.toString(), e);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Returns default-zone offset minus target-zone offset at that instant; e.g. +2h and -5h give
	 * 2h + 5h = 7h, which is added to local day bounds.
	 */
	private static int timeZoneOffset(long timeInMillis, String timeZoneId) {
		TimeZone def = TimeZone.getDefault();
		int fromOffset = def.getOffset(timeInMillis);
		TimeZone myTz = TimeZone.getTimeZone(timeZoneId);
		int toOffset = myTz.getOffset(timeInMillis) * -1;
		return fromOffset + toOffset;
	}

	public interface AgendaCountColumns {
		public static final String[] COLUMNS = new String[] { "items.parent_id",
				"count(*)" };
	}

}
