/*
 * Defines the items table, which holds list entries with columns for dates, booths, contact
 * details and parent links, and the many Uri shapes a provider matches to query it. Id lists are
 * flattened into one comma-separated path segment by joinIds. Agenda Uris carry a time window as
 * StartTime and EndTime in epoch milliseconds. getSortOrder turns a SortOrder ordinal into an
 * ORDER BY clause, and createTable builds four indexes in the same call.
 */
package me.welretor.db.provider;

import android.net.Uri;

import java.util.Date;
import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.SortOrder;
import me.welretor.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;

public class ItemsTable extends BaseTable {

    public final static Uri itemUri = contentUri.buildUpon().appendPath("item").build();
    /**
     * CONTENT_URI and contentUri28 are aliases of itemUri, so all three address the same path.
     */
    public static final Uri CONTENT_URI = itemUri;
    public static final Uri contentUri28 = itemUri;

    public static final String mimeTypeDir = resources.getString(R.string.provider_businesses_mimeType_dir);
    public static final String mimeTypeItem = resources.getString(R.string.provider_businesses_mimeType_item);


    /**
     * These exhibitor Uris hang off the provider root rather than itemUri. Their first segment is
     * exhibitor, so isItemUri returns false for them.
     */
    public static final Uri exhibitorUri = contentUri.buildUpon().appendPath("exhibitor").build();
    public static final Uri exhibitorFilterGroupUri = contentUri.buildUpon().appendPath("exhibitor")
            .appendPath("filter_group").build();
    public static final Uri filteredUri = exhibitorFilterGroupUri.buildUpon().appendPath("filtered").build();

    public static final Uri boothUri = exhibitorUri.buildUpon().appendPath("booth").build();

    public static Uri getListSearchUri(String listId, String query) {
        return itemUri.buildUpon().appendPath("list").appendPath(listId).appendPath("search").appendPath(query)
                .build();
    }

    /**
     * Builds item/ids/<joined>/search/<query>, which puts search at index 3, the position
     * isItemSearchUri tests. Uri.Builder percent-encodes the commas in the joined segment, and
     * getPathSegments decodes them again.
     */
    public static Uri getIdsSearchUri(List<String> ids, String query) {
        String sql = joinIds(ids, "");
        return itemUri.buildUpon().appendPath("ids").appendPath(sql).appendPath("search").appendPath(query)
                .build();
    }

    public static Uri getUri(String itemId) {
        return itemUri.buildUpon().appendPath(itemId).build();
    }

    public static Uri getAgendaParentUri(String parendId) {
        return itemUri.buildUpon().appendPath("agenda").appendPath("parent_id").appendPath(parendId).build();
    }

    public static Uri getExhibitorUri(String exhibitorId) {
        return itemUri.buildUpon().appendPath("exhibitor").appendPath(exhibitorId).build();
    }

    public static Uri getCompleteUri(String itemId) {
        return itemUri.buildUpon().appendPath("complete").appendPath(itemId).build();
    }

    /**
     * Only the first segment is checked, so every Uri built from itemUri passes. A Uri with no
     * path segments throws.
     */
    public static boolean isItemUri(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        return "item".equals(pathSegments.get(0));
    }

    /**
     * For example, item/list/7/search/tea splits into item, list, 7, search, tea, and index 3 is
     * search, so this returns true. item/7 fails the size check before get(3) can run.
     */
    public static boolean isItemSearchUri(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        return "item".equals(pathSegments.get(0)) && pathSegments.size() >= 4 &&
                "search".equals(pathSegments.get(3));

    }

    public static Uri getListUri(String list_id) {
        return itemUri.buildUpon().appendPath("list").appendPath(list_id).build();
    }

    public static Uri getMicroSessionsListUri(String list_id) {
        return itemUri.buildUpon().appendPath("micro_sessions").appendPath("list").appendPath(list_id).build();
    }

    public static Uri getMicroSessionsIdsUri(List<String> ids) {
        String sql = joinIds(ids, "");
        return itemUri.buildUpon().appendPath("micro_sessions").appendPath("ids").appendPath(sql).build();
    }

    /**
     * getHasMicroSessionsUri adds a list id after has_micro_sessions, while hasMicroSessionsUri
     * stops there. The two differ in depth, so a provider can match them separately.
     */
    public static Uri getHasMicroSessionsUri(String list_id) {
        return itemUri.buildUpon().appendPath("has_micro_sessions").appendPath(list_id).build();
    }

    public static Uri hasMicroSessionsUri() {
        return itemUri.buildUpon().appendPath("has_micro_sessions").build();
    }

    /**
     * Each date is sent as Date.getTime() and null becomes 0. So getAgendaUri("x", null, null)
     * yields item/agenda/x?StartTime=0&EndTime=0.
     */
    public static Uri getAgendaUri(String filer, Date startDate, Date endDate) {
        long start;
        if (startDate != null) {
            start = startDate.getTime();
        } else {
            start = 0;
        }
        long end;
        if (endDate != null) {
            end = endDate.getTime();
        } else {
            end = 0;
        }
        return itemUri.buildUpon().appendPath("agenda").appendPath(filer)
                .appendQueryParameter("StartTime", "" + start).appendQueryParameter("EndTime", "" + end).build();
    }

    /**
     * The time window is encoded as in getAgendaUri, with parent_id added as a query parameter
     * ahead of the two times.
     */
    public static Uri getAgendaForParentUri(String filter, Date startDate, Date endDate, String parentId) {
        long start;
        if (startDate != null) {
            start = startDate.getTime();
        } else {
            start = 0;
        }
        long end;
        if (endDate != null) {
            end = endDate.getTime();
        } else {
            end = 0;
        }
        return itemUri.buildUpon().appendPath("agenda").appendPath(filter)
                .appendQueryParameter("parent_id", parentId)
                .appendQueryParameter("StartTime", "" + start).appendQueryParameter("EndTime", "" + end).build();

    }

    /**
     * The filter follows a fixed booth segment, giving item/agenda/booth/<filter>. parent_id is
     * appended only when sessionIds is non-null, so a null leaves the parameter out instead of
     * sending an empty value.
     */
    public static Uri getBoothAgendaUri(String filter, Date startDate, Date endDate, String sessionIds) {
        long start;
        if (startDate != null) {
            start = startDate.getTime();
        } else {
            start = 0;
        }
        long end;
        if (endDate != null) {
            end = endDate.getTime();
        } else {
            end = 0;
        }
        Uri.Builder boothAgenda = itemUri.buildUpon().appendPath("agenda").appendPath("booth").appendPath(filter)
                .appendQueryParameter("StartTime", "" + start)
                .appendQueryParameter("EndTime", "" + end);
        if (sessionIds != null) {
            boothAgenda.appendQueryParameter("parent_id", sessionIds);
        }
        return boothAgenda.build();

    }

    public static Uri getIdsUri(List<String> ids) {
        String sql = joinIds(ids, "");
        return itemUri.buildUpon().appendPath("ids").appendPath(sql).build();
    }

    public static Uri getAgendaIdsUri(List<String> ids) {
        String sql = joinIds(ids, "");
        return itemUri.buildUpon().appendPath("agenda").appendPath("ids").appendPath(sql).build();
    }


    public static Uri getAgendaDaysUri(String filer, String id) {
        Uri.Builder uri = itemUri.buildUpon().appendPath("agenda").appendPath("days").appendPath(filer);
        uri.appendQueryParameter("parent_id", id);
        return uri.build();
    }

    /**
     * This uses BaseTable.join, not joinIds; an empty list gives "0" either way.
     */
    public static Uri getAgendaDaysIdsUri(List<String> ids, String id) {
        return itemUri.buildUpon().appendPath("agenda").appendPath("days").appendPath("ids").appendPath(join(ids))
                .appendQueryParameter("parent_id", id).build();
    }

    public static Uri getAgendaIdsDaysUri() {
        return itemUri.buildUpon().appendPath("agenda").appendPath("ids").appendPath("days").build();
    }


    public static Uri getAgendaFilterUri(String id) {
        return itemUri.buildUpon().appendPath("agenda").appendPath("filter").appendPath(id).build();
    }

    public static Uri getListTypeUri(String typeId) {
        return itemUri.buildUpon().appendPath("listtype").appendPath(typeId).build();
    }

    /**
     * Name columns are written as items.name so the clause stays unambiguous when a query joins
     * list, which has its own name column. CHRONOLOGICAL sorts on end_date alone with no name
     * tie-breaker. An ordinal outside the enum throws inside the try, is logged, and falls back to
     * name order.
     */
    public static String getSortOrder(int sortOrder) {
        String order;
        try {
            SortOrder so = SortOrder.values()[sortOrder];
            if (so == SortOrder.ALPHABETICAL) {
                order = "items.name COLLATE NOCASE ASC";
            } else if (so == SortOrder.CHRONOLOGICAL) {
                order = "end_date ASC";
            } else if (so == SortOrder.DISPLAYORDER) {
                order = "display_order ASC, items.name"
                        + " COLLATE NOCASE ASC";
            } else {
                order = "items.name COLLATE NOCASE ASC";
            }
        } catch (Exception e) {
            Logger.error(Logger.TAG, e.getMessage(), e);
            order = "items.name COLLATE NOCASE ASC";
        }
        return order;
    }

    /**
     * sql is the starting text, and each caller here passes "". An empty list yields "0" instead
     * of an empty segment, and a null list throws on isEmpty. For example, [12, 15, 20] becomes
     * 12,15,20, because a comma follows an id only when its index is below size - 1.
     */
    private static String joinIds(List<String> ids, String sql) {
        if (ids.isEmpty()) {
            sql = "0";
        } else {
            for (String id : ids) {
                sql += id;
                if (ids.indexOf(id) < ids.size() - 1) {
                    sql += ",";
                }
            }
        }
        return sql;
    }


    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE items (");
        sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
        sql.append(",id TEXT NOT NULL");
        sql.append(",description TEXT");
        sql.append(", image_url TEXT");
        sql.append(", name TEXT");
        sql.append(", list_id INTEGER REFERENCES list("
                + "list_id)");
        sql.append(",user_fav INTEGER DEFAULT 0");
        sql.append(",average_rating REAL DEFAULT 0");
        sql.append(",city TEXT");
        sql.append(",state TEXT");
        sql.append(", longitude TEXT");
        sql.append(", latitude TEXT");
        sql.append(", distance TEXT");
        sql.append(", location TEXT");
        sql.append(", current_user_rating INTEGER ");
        sql.append(",display_order INTEGER ");

        sql.append(",complete INTEGER DEFAULT 1");
        sql.append(",can_message INTEGER DEFAULT 0");
        sql.append(",can_request_information INTEGER DEFAULT 0");
        sql.append(",has_requested_information INTEGER DEFAULT 0");
        // Dates default to 0, so under the CHRONOLOGICAL order, which sorts on end_date, rows
        // without dates come before dated ones.
        sql.append(",start_date INTEGER DEFAULT 0");
        sql.append(",end_date INTEGER DEFAULT 0");
        sql.append(",list_name TEXT");
        sql.append(",session_track_ids TEXT");
        sql.append(",booth_identifier TEXT ");

        sql.append(",item_first_name TEXT");
        sql.append(",item_last_name TEXT ");
        sql.append(",item_facebook TEXT");
        sql.append(",item_twitter TEXT ");
        sql.append(",item_linkedIn TEXT");
        sql.append(",item_phone_number TEXT");
        sql.append(",item_email TEXT");
        sql.append(",item_website TEXT");
        sql.append(",item_title TEXT");
        sql.append(",summary TEXT");
        sql.append(", item_connected_user_id TEXT ");
        sql.append(",item_company TEXT");


        sql.append(",filter_ids TEXT");
        sql.append(",survey_ids TEXT");

        sql.append(",parent_id TEXT");
        // Uniqueness is on (id, complete), so one id can hold two rows, one for each value of
        // complete, which defaults to 1. A repeat of the same pair replaces the row, and user_fav
        // and the other defaulted columns reset unless the insert supplies them.
        sql.append(",UNIQUE (id, complete) ON CONFLICT REPLACE)");

        db.execSQL(sql.toString());
        // These CREATE INDEX statements lack IF NOT EXISTS, so createTable runs once per database
        // unless dropTable runs first. Dropping the table also removes these indexes.
        createIndexes(db);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS items");

    }

    private static void createIndexes(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX  items_id ON "
                + "items( id )");
        // items_end_date covers (list_id, start_date), so it helps queries that filter on list_id
        // and order or bound by start_date. end_date itself is not indexed.
        db.execSQL("CREATE INDEX  items_end_date ON "
                + "items( list_id,start_date )");
        db.execSQL("CREATE INDEX  items_parent_id ON "
                + "items( parent_id )");
        db.execSQL("CREATE INDEX  items_booth_identifier ON "
                + "items( booth_identifier )");
    }
}
