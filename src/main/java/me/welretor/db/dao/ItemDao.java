/*
 * Builds the item queries behind a content provider over an encrypted SQLite database, and writes
 * synced items back through the ContentResolver. Each query method reads its key from the Uri,
 * usually the last path segment and sometimes path segments 2 and 4, then assembles a WHERE clause
 * and a matching bind-argument list and returns the open Cursor to the caller. Bind arguments must
 * be appended in the same order as their placeholders appear in the SQL. When the
 * USE_AGENDA_FOR_MYAGENDA config flag is on, several queries also limit rows to the agenda ids
 * held in the CacheManager store. The filter and filter_reference tables, with their
 * filer_is_applied column, decide which items filtered queries keep.
 */
package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.cache.CacheManager;
import me.welretor.config.ConfigKey;
import me.welretor.db.provider.ItemsTable;
import me.welretor.model.BaseModel;
import me.welretor.model.Item;
import me.welretor.model.ListType;
import me.welretor.model.SortOrder;
import me.welretor.util.CloudConfigFileManager;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Returned cursors are not closed here, so the caller must close each one; only cursors opened for
 * internal lookups are closed inside this class.
 */
public class ItemDao extends BaseDao {

	/**
	 * Inserts the item with its complete flag set and then notifies observers of both the item Uri
	 * and its complete Uri, so views watching either one reload.
	 */
	@Override
	public void sync(Context context, BaseModel model, Object... userId) throws Exception {
		ContentResolver resolver = context.getContentResolver();
		ContentValues row = ((Item) model).toContentValuesWithComplete(true);
		resolver.insert(ItemsTable.getUri(model.getId()), row);
		resolver.notifyChange(ItemsTable.getUri(model.getId()), null);
		resolver.notifyChange(ItemsTable.getCompleteUri(model.getId()), null);
	}

	/**
	 * Reads the sort code stored for a list; if no list row matches, it falls back to the
	 * ALPHABETICAL ordinal.
	 */
	private int querySortOrder(SQLiteDatabase db, String listId) {
		Cursor cursor = null;
		try {
			cursor = db.query("list", new String[] { "sort" }, "list_id = ?", new String[] { listId }, null, null, null);
			if(cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return SortOrder.ALPHABETICAL.ordinal();
	}

	/**
	 * Returns null when the Uri has no last segment; otherwise it returns distinct rows of one
	 * list whose complete flag is non-zero.
	 */
	Cursor queryListItems(Uri uri, String[] projection, String filters, String sort, SQLiteDatabase db) {
		String listId = uri.getLastPathSegment();
		if(listId == null) {
			return null;
		}

		// no sort given: use the one stored for the list
		if(StringUtils.isBlank(sort)) {
			int sortOrder = querySortOrder(db, listId);
			// ItemsTable turns the stored numeric code into the clause that follows "order by"
			// below.
			sort = ItemsTable.getSortOrder(sortOrder);
		}
		StringBuilder conditions = new StringBuilder("list_id").append("= ? AND ").append("complete").append(" != 0");
		// The caller's filters text is appended to the SQL as it is, so it must be a valid
		// condition with no placeholders of its own; the only bind argument is the list id.
		if(StringUtils.isNotBlank(filters)) {
			conditions.append(" AND ").append(filters);
		}
		String query = "SELECT Distinct " + QueryUtils.joinColumns(projection) + " FROM items where " + conditions.toString() + " order by " + sort;

		return db.rawQuery(query, new String[] { listId });
	}

	/**
	 * Expects at least five path segments, with the list id at index 2 and the search text at
	 * index 4; a shorter path makes List.get throw IndexOutOfBoundsException.
	 */
	protected Cursor queryItemsBySearch(Uri uri, String[] projection, String filters, String sortOrder, SQLiteDatabase db) {
		List<String> segments = uri.getPathSegments();
		String listId = segments.get(2);
		String search = segments.get(4);

		if(listId == null) {
			return null;
		}
		String divider = "%";
		if(StringUtils.isBlank(search)) {
			search = "";
		}
		// Wraps the term for LIKE: "abc" becomes "%abc%", while a blank term becomes "%%", which
		// matches every non-null description or name.
		search = divider + search + divider;
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("items");
		String where;
		String[] args;
		if(StringUtils.isNotBlank(filters)) {
			where = "list_id = ? AND complete != 0 AND ( description LIKE ? OR name LIKE ? )AND " + filters;
		} else {
			where = "list_id = ? AND complete != 0 AND ( description LIKE ? OR name LIKE ? )";
		}
		// Argument order matches the placeholders: list id first, then the same pattern once for
		// description and once for name.
		args = new String[] { listId, search, search };

		return query.query(db, projection, where, args, null, null, sortOrder);
	}

	/**
	 * Groups by parent_id, so the cursor holds one row per distinct parent; with no last segment
	 * the grouping runs over all lists.
	 */
	protected Cursor queryItemsByParent(Uri uri, String[] projection, SQLiteDatabase db) {
		String listId = uri.getLastPathSegment();
		if(listId == null) {
			return db.query("items", projection, null, null, "parent_id", null, null, null);
		}

		return db.query("items", projection, "list_id = ?", new String[] { listId }, "parent_id", null, null, null);
	}

	/**
	 * The last segment is a comma-separated id list such as "3,7,9", which gives three bind
	 * arguments, one for each placeholder. The ids are matched against parent_id, so the result is
	 * one row per matching parent.
	 */
	protected Cursor queryItemsByIds(Uri uri, String[] projection, SQLiteDatabase db) {
		String idList = uri.getLastPathSegment();
		String[] ids = idList.split(",");
		String placeHolders = QueryUtils.placeholders(ids.length);
		return db.query("items", projection, "parent_id IN (" + placeHolders + ")", ids, "parent_id", null, null, null);
	}

	/**
	 * Returns a single-row cursor holding how many items in the list have a parent.
	 */
	protected Cursor countChildItems(Uri uri, SQLiteDatabase db) {
		String listId = uri.getLastPathSegment();
		if(listId == null) {
			return null;
		}
		return db.query(true, "items", new String[] { "count(*)" }, "parent_id IS NOT NULL AND list_id = ?", new String[] { listId }, null, null, null, null);
	}

	protected Cursor countAllChildItems(SQLiteDatabase db) {
		return db.query(true, "items", new String[] { "count(*)" }, "parent_id IS NOT NULL ", null, null, null, null, null);
	}

	/**
	 * Selects the children of one parent that belong to AGENDA-type lists; grouping by items.id
	 * collapses the duplicate rows that the filter joins produce when an item has several filter
	 * references.
	 */
	protected Cursor queryAgendaItems(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String parentId = uri.getLastPathSegment();
		return db.query(true, "items LEFT OUTER JOIN list ON items.list_id = list.list_id LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id", projection, "parent_id = ? AND type = " + ListType.AGENDA.ordinal(), new String[] { parentId }, "items.id", null, sortOrder, null);
	}

	/**
	 * Accepts any non-zero complete value, unlike queryCompleteItemById, which requires exactly 1.
	 */
	protected Cursor queryItemById(Uri uri, String[] projection, SQLiteDatabase db) {
		String itemId = uri.getLastPathSegment();
		String query = "SELECT distinct " + QueryUtils.joinColumns(projection) + " FROM items where id = ? and complete != 0";
		return db.rawQuery(query, new String[] { itemId });
	}
	
	/**
	 * Uses a DISTINCT join so that an item with several portal mapping rows can still come back
	 * more than once only when the projected mapping columns differ.
	 */
	protected Cursor queryExhibitorPortalItems(Uri uri, String[] projection, SQLiteDatabase db) {
		String itemId = uri.getLastPathSegment();
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("items LEFT OUTER JOIN exhibitor_portal_mapping ON  items.id = exhibitor_portal_mapping.item_id");
		queryBuilder.setDistinct(true);
		
		return queryBuilder.query(db, projection, "id = ? and complete != 0", new String[] { itemId }, null, null, null);
	}

	/**
	 * Takes the given ids but keeps only completed items whose list is not of AGENDA type, the
	 * opposite of queryAgendaItemsGrouped.
	 */
	protected Cursor queryAgendaItemsByIds(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String idList = uri.getLastPathSegment();
		String[] ids = idList.split(",");
		String placeHolders = QueryUtils.placeholders(ids.length);
		String where = "id IN (" + placeHolders + ") AND complete = 1 AND type != " + ListType.AGENDA.ordinal();
		String rawQuery = "SELECT distinct " + QueryUtils.joinColumns(projection) + " FROM items LEFT OUTER JOIN list ON items.list_id = list.list_id " +
                        "where " + where + " order by " + sortOrder;
		return db.rawQuery(rawQuery, ids);
	}

	/**
	 * Keeps only completed AGENDA-type items, and GROUP BY items.id keeps one row per item despite
	 * the filter joins.
	 */
	protected Cursor queryAgendaItemsGrouped(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String idList = uri.getLastPathSegment();
		String[] ids = idList.split(",");
		String placeHolders = QueryUtils.placeholders(ids.length);
		String where = "id IN (" + placeHolders + ") AND complete = 1 AND type = " + ListType.AGENDA.ordinal();
		String rawQuery = "SELECT distinct " + QueryUtils.joinColumns(projection) + " FROM items LEFT OUTER JOIN list ON items.list_id = list.list_id"
                        + " LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id"
                        + " where " + where + " GROUP BY items.id order by " + sortOrder;
		return db.rawQuery(rawQuery, ids);
	}

	/**
	 * Returns null without a last segment. The StartTime and EndTime query parameters must both be
	 * present and numeric, or Long.valueOf throws NumberFormatException.
	 */
	protected Cursor queryFilteredItems(Uri uri, String[] projection, SQLiteDatabase db) {
		String listId = uri.getLastPathSegment();
		List<String> appliedFilters = new ArrayList<String>();
		String filteredItemsWhereString = null, where = null;
		Cursor cursor = null;
		if(listId == null) {
			return null;
		}
		// Collects the ids of this list's applied filters; they become the first bind arguments of
		// the final query.
		cursor = db.query("filter", new String[] { "filter_id" }, "filer_is_applied= ? AND list_id =  ? ", new String[] { "1", listId },
                        null, null, null);
		while(cursor.moveToNext()) {
			appliedFilters.add(cursor.getString(0));
		}
		if(cursor != null) {
			cursor.close();
		}
		// keep only items that belong to every applied filter
		if(!appliedFilters.isEmpty()) {
			// For applied filters A and B, the size is 2: an item referenced by both has a
			// distinct count of 2 and is kept, while an item referenced only by A counts 1 and is
			// dropped.
			filteredItemsWhereString = String.format(
                            "items.id in (select filter_reference.item_id from filter_reference where filter_reference.filter_id IN ("
                                            + QueryUtils.placeholders(appliedFilters.size()) + ") GROUP BY filter_reference.item_id HAVING COUNT(DISTINCT filter_reference.filter_id)=%s)", appliedFilters.size());
		}
		where = (StringUtils.isEmpty(filteredItemsWhereString) ? "" : " AND  ( " + filteredItemsWhereString + " ) ");
		
		String startTimeString = uri.getQueryParameter("StartTime");
		long startTime = Long.valueOf(startTimeString);
		String endTimeString = uri.getQueryParameter("EndTime");
		long endTime = Long.valueOf(endTimeString);
		// The date range is applied only when both bounds are non-zero; if either is 0, items of
		// any start date pass.
		String dateRestriction = startTime != 0L && endTime != 0L ? " AND ( start_date BETWEEN " + startTime + " AND " + endTime + " ) " : "";
		
		String parentId = uri.getQueryParameter("parent_id");
		// The list id is inlined as a literal with its single quotes doubled, so it takes no bind
		// slot, while the parent id uses a placeholder.
		String selection = "items.list_id = '" + listId.replaceAll("'", "''") + "'" + dateRestriction + where + (StringUtils.isEmpty(parentId) ? "" : " AND parent_id= ?") + " AND complete != 0 ";
		
		// Arguments go in placeholder order: filter ids, then parent id, then agenda ids.
		List<String> argList = new ArrayList<String>();
		
		if(!appliedFilters.isEmpty()) {
			argList.addAll(appliedFilters);
		}
		if(!StringUtils.isEmpty(parentId)) {
			argList.add(parentId);
		}
		boolean useAgendaToTrackFavoriteItems = CloudConfigFileManager.isFlagEnabled(WelreTorApplication.getInstance(), ConfigKey.USE_AGENDA_FOR_MYAGENDA);
		if(useAgendaToTrackFavoriteItems) {
			List<String> ids = CacheManager.getCacheStore().getAgendaIds();
			if(ids != null && !ids.isEmpty()) {
				argList.addAll(ids);
				selection += " and id IN (" + QueryUtils.placeholders(ids.size()) + ") ";
			} else {
				// With no cached agenda ids, a single placeholder bound to "0" keeps the IN list
				// from being empty SQL.
				argList.add("0");
				selection += " and id IN (?) ";
			}
		}
		selection += " group by items.id";
		String rawQuery = "SELECT distinct " + QueryUtils.joinColumns(projection) + " FROM items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id"
                        + " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id where " + selection
                        + " order by case when start_date is  null then 1 else 0 end , start_date , items.name COLLATE NOCASE ";
		// Passes null rather than an empty array when nothing needs binding.
		String argArray[] = argList.isEmpty() ? null : argList.toArray(new String[argList.size()]);
		return db.rawQuery(rawQuery, argArray);
	}

	/**
	 * Matches items whose booth_identifier equals the last segment and whose list is of EXHIBITORS
	 * type. The filters argument must be non-null, because isEmpty is called on it directly.
	 */
	Cursor queryBoothExhibitors(Uri uri, String[] projection, String filters, String sort, SQLiteDatabase db) {
		String listId = uri.getLastPathSegment();
		if(StringUtils.isBlank(listId)) {
			return null;
		}
		List<Object> argList = new ArrayList<Object>();
		String selectString = "booth_identifier = ? and type = " + ListType.EXHIBITORS.ordinal();
		argList.add(listId);
		String search = uri.getQueryParameter("search");
		if(StringUtils.isNotBlank(search)) {
			// An optional search parameter "abc" becomes "%abc%" and is bound twice, once for
			// description and once for name.
			search = "%" + search + "%";
			selectString += " AND ( items.description LIKE  ? OR items.name LIKE ? )";
			argList.add(search);
			argList.add(search);
		}
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("items LEFT OUTER JOIN list ON items.list_id = list.list_id");
		query.setDistinct(true);
		if(!filters.isEmpty()){
			selectString += " AND " + filters;
		}

		return query.query(db, projection, selectString, argList.toArray(new String[argList.size()]), null, null, sort);
	}

	/**
	 * Works like queryFilteredItems but keys on booth_identifier and applies no filter-membership
	 * condition; the StartTime and EndTime parameters must still parse as longs.
	 */
	protected Cursor queryBoothItems(Uri uri, String[] projection, SQLiteDatabase db) {
		String listId = uri.getLastPathSegment();
		if(listId == null) {
			return null;
		}
		
		String startTimeString = uri.getQueryParameter("StartTime");
		long startTime = Long.valueOf(startTimeString);
		String endTimeString = uri.getQueryParameter("EndTime");
		long endTime = Long.valueOf(endTimeString);
		
		String dateRestriction = startTime != 0L && endTime != 0L ? " AND ( start_date BETWEEN " + startTime + " AND " + endTime + " ) " : "";
		
		String parentId = uri.getQueryParameter("parent_id");
		String selection = "items.booth_identifier = '" + listId.replaceAll("'", "''") + "'" + dateRestriction + (StringUtils.isEmpty(parentId) ? "" : " AND parent_id= ?") + " AND complete != 0 ";
		
		List<String> argList = new ArrayList<String>();
		if(!StringUtils.isEmpty(parentId)) {
			argList.add(parentId);
		}
		
		boolean useAgendaToTrackFavoriteItems = CloudConfigFileManager.isFlagEnabled(WelreTorApplication.getInstance(), ConfigKey.USE_AGENDA_FOR_MYAGENDA);
		if(useAgendaToTrackFavoriteItems) {
			List<String> ids = CacheManager.getCacheStore().getAgendaIds();
			if(ids != null && !ids.isEmpty()) {
				argList.addAll(ids);
				selection += " and id IN (" + QueryUtils.placeholders(ids.size()) + ") ";
			} else {
				argList.add("0");
				selection += " and id IN (?) ";
			}
		}
		selection += " group by items.id";
		String rawQuery = "SELECT distinct " + QueryUtils.joinColumns(projection) + " FROM items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id"
			+ " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id where " + selection
				+ " order by case when start_date is  null then 1 else 0 end , start_date , items.name COLLATE NOCASE ";

		String argArray[] = argList.isEmpty() ? null : argList.toArray(new String[argList.size()]);
		return db.rawQuery(rawQuery, argArray);
	}

	/**
	 * Returns the distinct non-zero start dates of the list's items, in ascending order, for the
	 * parent chosen by the parent_id parameter.
	 */
	protected Cursor queryStartDates(Uri uri, SQLiteDatabase db) {
		String listId = uri.getLastPathSegment();
		List<String> args = new ArrayList<String>();
		String where = "items.list_id = '" + (listId == null ? null : listId.replaceAll("'", "''")) + "' and start_date != 0  and parent_id IS "
                        + parentIdCondition(uri.getQueryParameter("parent_id"), args);
		String[] argArray = null;
		boolean useAgendaToTrackFavoriteItems = CloudConfigFileManager.getBooleanOrDefault(WelreTorApplication.getInstance(), ConfigKey.USE_AGENDA_FOR_MYAGENDA, false);
		if(useAgendaToTrackFavoriteItems) {
			List<String> argList = CacheManager.getCacheStore().getAgendaIds();
			// The cached agenda list is given "0" when empty, so the IN clause always has at least
			// one placeholder.
			if(argList.isEmpty()) {
				argList.add("0");
			}

			where += " and id IN (" + QueryUtils.placeholders(argList.size()) + ") ";
			argArray = argList.toArray(new String[argList.size()]);
		}
		if(argArray != null) {
			// The agenda ids go after any parent id argument, because "parent_id IS ?" comes
			// before "id IN (...)" in the clause.
			Collections.addAll(args, argArray);
		}
		argArray = args.isEmpty() ? null : args.toArray(new String[args.size()]);
		// When any filter on the list is applied, only start dates of items referenced by an
		// applied filter remain.
		if(this.hasAppliedFilter(db, listId)) {
			where += " AND filter.filer_is_applied = 1";
		}
		String rawQuery = "SELECT distinct start_date FROM items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id"
                        + " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id where " + where + " order by start_date";
		return db.rawQuery(rawQuery, argArray);
	}

	/**
	 * Bind order is the comma-separated ids, then the parent id if any, then the agenda ids, which
	 * matches the clause order: items.id IN, parent_id IS, then id IN.
	 */
	protected Cursor queryStartDatesByIds(Uri uri, SQLiteDatabase db) {
		String idList = uri.getLastPathSegment();
		String[] ids = idList.split(",");
		String placeHolders = QueryUtils.placeholders(ids.length);

		String parentId = uri.getQueryParameter("parent_id");
		List<String> args = new ArrayList<String>();
		String where = "items.id IN (" + placeHolders + " ) and start_date != 0  and parent_id IS " + parentIdCondition(parentId, args);
		String[] argArray = null;
		boolean useAgendaToTrackFavoriteItems = CloudConfigFileManager.getBooleanOrDefault(WelreTorApplication.getInstance(), ConfigKey.USE_AGENDA_FOR_MYAGENDA, false);
		if(useAgendaToTrackFavoriteItems) {
			List<String> argList = CacheManager.getCacheStore().getAgendaIds();
			if(argList.isEmpty()) {
				argList.add("0");
			}

			where += " and id IN (" + QueryUtils.placeholders(argList.size()) + ") ";
			argArray = argList.toArray(new String[argList.size()]);
		}
		String rawQuery = "SELECT distinct start_date FROM items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id"
                        + " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id where " + where + " order by start_date";
		if(argArray != null) {
			Collections.addAll(args, argArray);
		}
		argArray = args.isEmpty() ? null : args.toArray(new String[args.size()]);
		return db.rawQuery(rawQuery, ArrayUtils.addAll(ids, argArray));
	}

	/**
	 * Returns the distinct start dates of all cached agenda items regardless of list; an empty
	 * cache is given "0" so the IN clause stays valid.
	 */
	protected Cursor queryMyAgendaStartDates(Uri uri, SQLiteDatabase db) {
		List<String> agendaIds = CacheManager.getCacheStore().getAgendaIds();
		if(agendaIds.isEmpty()) {
			agendaIds.add("0");
		}

		String where = "id IN (" + QueryUtils.placeholders(agendaIds.size()) + ") ";
		String[] argArray = agendaIds.toArray(new String[agendaIds.size()]);
		String rawQuery = "SELECT distinct start_date FROM items where " + where + " order by start_date";
		return db.rawQuery(rawQuery, argArray);
	}

	/**
	 * hasFilters is true when any filter is applied, or otherwise when the list has at least one
	 * filter row at all; for example, a list with filters but none applied yields 1 and 0.
	 */
	protected Cursor queryListFilterFlags(Uri uri, String[] projection, SQLiteDatabase db) {
		String listId = uri.getLastPathSegment();
		boolean hasAppliedFilter = hasAppliedFilter(db, listId);
		boolean hasFilters = hasAppliedFilter;
		if(!hasFilters) {
			Cursor cursor = db.query("filter", new String[] { "filter_id" }, "list_id =  ? ", new String[] { listId }, null, null, null);
			hasFilters = cursor.moveToFirst();
			cursor.close();
		}

		// the joined projection carries format slots for the two flags
		String query = "select " + String.format(QueryUtils.joinColumns(projection), hasFilters ? 1 : 0, hasAppliedFilter ? 1 : 0) + " from items limit 1 ";
		// Reads one row from items only to carry the two formatted constants back as columns.
		return db.rawQuery(query, null);
	}

	/**
	 * Only favourited items with a non-zero start date are returned, and the sort order is
	 * inserted into the SQL as given.
	 */
	protected Cursor queryFavoriteItems(String[] projection, String sortOrder, SQLiteDatabase db) {
		String rawQuery = "SELECT distinct " + QueryUtils.joinColumns(projection) + " FROM items where items.user_fav = 1 AND items.start_date != 0 order by " + sortOrder;
		return db.rawQuery(rawQuery, null);
	}

	/**
	 * Joins each item to its filter references and keeps those tagged with the filter id from the
	 * last segment.
	 */
	protected Cursor queryItemsByFilter(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String filterId = uri.getLastPathSegment();
		String query = "select distinct " + QueryUtils.joinColumns(projection) + " from items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id"
                        + " where  filter_id =  ? order by " + sortOrder;
		return db.rawQuery(query, new String[] { filterId });
	}

	/**
	 * Expects the filter id at path segment 2 and the search term at index 4; a blank term becomes
	 * "%%".
	 */
	protected Cursor queryFilterSearch(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		List<String> segments = uri.getPathSegments();
		String filterId = segments.get(2);
		String search = segments.get(4);
		String divider = "%";
		if(StringUtils.isBlank(search)) {
			search = "";
		}
		search = divider + search + divider;
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id");
		String[] args;
		String where;
		where = "filter_id =  ? AND ( description LIKE  ? OR name LIKE ? )";
		args = new String[] { filterId, search, search };
		return query.query(db, projection, where, args, null, null, sortOrder);
	}

	/**
	 * Finds the type of the list that contains the given item, through a subquery on items.
	 */
	protected Cursor queryListType(Uri uri, SQLiteDatabase db) {
		String itemId = uri.getLastPathSegment();
		String query = "select distinct type from list where  list_id in (select list_id from items where id =  ? ) ";
		return db.rawQuery(query, new String[] { itemId });
	}

	protected Cursor queryCompleteItemById(Uri uri, String[] projection, SQLiteDatabase db) {
		String itemId = uri.getLastPathSegment();
		String query = "SELECT distinct " + QueryUtils.joinColumns(projection) + " FROM items where id = ? and complete = 1";
		return db.rawQuery(query, new String[] { itemId });
	}

	/**
	 * Path segment 2 holds comma-separated ids and segment 4 the search term. The ids are placed
	 * first in the argument array because their placeholders come before the two LIKE patterns.
	 */
	protected Cursor queryItemsByIdsAndSearch(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		List<String> segments = uri.getPathSegments();
		String idList = segments.get(2);
		String[] ids = idList.split(",");
		String search = segments.get(4);
		String divider = "%";
		if(StringUtils.isBlank(search)) {
			search = "";
		}
		search = divider + search + divider;
		String[] selectionArgs = { search, search };
		String placeHolders = QueryUtils.placeholders(ids.length);
		String selection = "id IN (" + placeHolders + ") AND complete != 0 AND ( description LIKE ? OR name LIKE ? )";
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("items");

		String[] args = ArrayUtils.addAll(ids, selectionArgs);

		return query.query(db, projection, selection, args, null, null, sortOrder);
	}

	/**
	 * Returns the fixed name "Item" for this DAO.
	 */
	@Override
	public String getName() {
                return "Item";
	}

	/**
	 * Builds the right-hand side of "parent_id IS". A missing value or the text "null" gives "IS
	 * NULL", "not null" gives "IS NOT NULL", and any other value such as "42" gives "IS ?" with 42
	 * added to args; in SQLite, IS compares a non-null value like =.
	 */
	private static String parentIdCondition(String parentId, List<String> args) {
		if(parentId == null || "null".equalsIgnoreCase(parentId.trim())) {
			return "NULL";
		}
		if("not null".equalsIgnoreCase(parentId.trim())) {
			return "NOT NULL";
		}
		args.add(parentId);
		return "?";
	}

	/**
	 * Returns true when at least one filter row of the list has filer_is_applied equal to 1; the
	 * lookup cursor is closed before returning.
	 */
	private boolean hasAppliedFilter(SQLiteDatabase db, String listId) {
		boolean hasAppliedFilter = false;
		Cursor aCursor = db.query("filter", new String[] { "filter_id" }, "filer_is_applied= ? AND list_id =  ? ", new String[] { "1", listId },
                        null, null, null);
		if(aCursor != null) {
			hasAppliedFilter = aCursor.moveToFirst();
			aCursor.close();
		}

		return hasAppliedFilter;
	}
}
