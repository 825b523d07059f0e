/*
 * Builds cursors over the filter table for content provider requests, taking ids and search text
 * from the request Uri's path and binding them as query arguments. Several queries left-join
 * filter_reference to reach item and group fields, and group by filter.filter_id so that each
 * filter comes back once. Projection columns and sort order are written into the SQL text as
 * given, so callers must pass valid column names and an order clause.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class FilterQueries extends BaseDao {

	public FilterQueries() {
		super();
	}

	protected Cursor queryByListId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		// The last path segment is the list id; for example, a Uri ending in "/42" selects rows
		// with list_id 42.
		String listId = uri.getLastPathSegment();
		String whereClause = "list_id = ?";

		// DISTINCT drops duplicate rows across the chosen columns.
		String query = "Select distinct "+QueryUtils.joinColumns(projection)+" from filter where "+whereClause+" order by "+sortOrder;
		return db.rawQuery(query, new String[]{listId});
	}

	protected Cursor queryByFilterGroup(Uri uri, String[] projection, SQLiteDatabase db, String sortOrder) {
		String filterGroupId = uri.getLastPathSegment();
		String[] args = new String[1];
		args[0] = filterGroupId;
		// Without the group by, a filter with several references would appear once per reference
		// row.
		String query = "Select "+ QueryUtils.joinColumns(projection)
				+" from filter LEFT OUTER JOIN filter_reference ON  filter.filter_id = filter_reference.filter_id"
				+" where filter_group_id = ?  group by  filter.filter_id"
				+" order by "+sortOrder;

		return db.rawQuery(query,args);
	}

	/**
	 * Walks from items through filter_reference to filter; the caller supplies the where clause
	 * with its own placeholders and the matching args.
	 */
	public static Cursor queryItemFilters(SQLiteDatabase db, String[] projection, String whereClause, String[] args, String sortOrder) {

		String query = "Select "+ QueryUtils.joinColumns(projection)
				+" from items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id"
				+" LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id"
				+" where "+whereClause
				+" group by  filter.filter_id"
				+" order by "+sortOrder;

		return db.rawQuery(query, args);
	}

	protected Cursor queryFilterSearch(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		List<String> segments = uri.getPathSegments();
		// Takes the group id from the third path segment and the name from the fifth; segments [a,
		// b, "7", c, " art "] give group "7" and the pattern "%art%".
		String filterGroupId = segments.get(2);
		// The text is bound as an argument, so a single quote in it needs no escaping.
		String filterName = segments.get(4);
		filterName = "%" + filterName.trim() + "%";

		String whereClause = "filter_group_id = ? AND  filter_name LIKE ?";
		String[] args = new String[2];
		args[0] = filterGroupId;
		args[1] = filterName;

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("filter LEFT OUTER JOIN filter_reference ON  filter.filter_id = filter_reference.filter_id");
		// "filter.filter_id" is passed as the group by, so each matching filter appears once.
		return queryBuilder.query(db, projection, whereClause, args, "filter.filter_id", null, sortOrder);
	}

	protected Cursor queryExhibitorCategories(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String itemId = uri.getLastPathSegment();
		String whereClause = "item_id =  ? and filter_group_type = ?";
		String[] args = new String[2];
		args[0] = itemId;
		// A fixed type value, so only filters whose group type is ExhibitorCategory match for the
		// given item.
		args[1] = "ExhibitorCategory";

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		queryBuilder.setTables("filter LEFT OUTER JOIN filter_reference ON  filter.filter_id = filter_reference.filter_id");

		return queryBuilder.query(db, projection, whereClause, args, null, null, sortOrder);
	}

	protected Cursor queryFilterGroup(Uri uri, String[] projection, SQLiteDatabase db) {
		String filterId = uri.getLastPathSegment();
		String selection = "filter_group_id = ?  AND list_id IS NOT NULL";
		String[] selectionArgs = new String[1];
		selectionArgs[0] = filterId;

		// The leading true requests DISTINCT rows, and only filters that have a list id are
		// returned.
		return db.query(true, "filter", projection, selection, selectionArgs, null, null, null, null);
	}

	@Override
	public String getName() {
		return "Filter";
	}
}
