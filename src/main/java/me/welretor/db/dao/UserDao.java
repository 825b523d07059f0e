/*
 * Writes user profiles to the local cache through EntityCacheWriter and answers content-provider
 * queries on the user table and its group and exhibitor mapping tables. Every write method goes
 * through cacheUsers, which stores the profiles under a filter and then notifies the user,
 * leaderboard and room URIs so that observing cursors reload. The query methods take ids or search
 * text from URI path segments or query parameters and bind them as arguments. Most of them keep
 * only complete, non-guest users with a first name. Column lists come through
 * QueryUtils.joinColumns, and sortOrder is appended as raw SQL text.
 */
package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.cache.EntityCacheWriter;
import me.welretor.db.provider.LeadTable;
import me.welretor.db.provider.UsersTable;
import me.welretor.db.tables.channel.ChannelBlockedUserTable;
import me.welretor.db.tables.channel.MessageTable;
import me.welretor.db.tables.channel.RoomTable;
import me.welretor.model.BaseModel;
import me.welretor.model.UserProfile;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class UserDao extends BaseDao {

    /**
     * Caches the users under "All", then records them as followers for the filter;
     * updateUsersCache does the same but records them as following.
     */
    public void saveUsers(final Context context, final List<UserProfile> users, final String filter) {
        EntityCacheWriter cacheWriter = new EntityCacheWriter(context);
        cacheUsers(context, users, null);
        cacheWriter.cacheFollowers(users, filter);
    }

    public void updateUsersCache(final Context context, final List<UserProfile> users, final String filter) {
        cacheUsers(context, users, null);
        EntityCacheWriter cacheWriter = new EntityCacheWriter(context);
        cacheWriter.cacheFollowing(users, filter);
    }

    public void cacheUsers(Context context, List<UserProfile> users, String filter) {
        ContentResolver cr = context.getContentResolver();
        EntityCacheWriter cacheWriter = new EntityCacheWriter(context);
        // A null filter is stored as "All".
        cacheWriter.cacheUsers(users, filter == null ? "All" : filter);

        cr.notifyChange(UsersTable.contentUri, null);
        cr.notifyChange(UsersTable.leaderboardUri, null);
        cr.notifyChange(RoomTable.contentUri, null);
    }

    @Override
    public void sync(Context context, BaseModel model, Object... params) throws Exception {
        // A profile matching the signed-in user is also saved on the application object. The cast
        // requires the context to be the WelreTorApplication instance.
        UserProfile up = (UserProfile)model;
        if (up.getId().equalsIgnoreCase(AppPreferences.getUserId(context))) {
            ((WelreTorApplication) context).saveUser(up);
        }
        ContentResolver cr = context.getContentResolver();

        // The single profile is cached as a one-element list. The extra notifications reach
        // observers of this user's URI and of the lead, room, message and blocked-user URIs.
        List<UserProfile> users = new ArrayList<>();

        users.add(up);
        cacheUsers(context, users, null);

        cr.notifyChange(UsersTable.byIdUri(up.getId()), null);
        cr.notifyChange(LeadTable.contentUri, null);
        cr.notifyChange(RoomTable.contentUri, null);
        cr.notifyChange(MessageTable.channelUri, null);

        cr.notifyChange(ChannelBlockedUserTable.contentUri, null);
    }

    /**
     * The search term is the third path segment wrapped in %, so "ann" matches it anywhere inside
     * the title, first or last name, company, bio or full name.
     */
    protected Cursor queryUsersBySearch(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase database) {
        String path = uri.getPathSegments().get(2);
        String searchStr = "%" + path + "%";

        Cursor cursor = database.query("user", projection,
                getSearchSelection(),
                buildSearchArgs(searchStr), null, null, sortOrder);
        return cursor;
    }

    /**
     * Six copies, one for each LIKE placeholder in getSearchSelection; changing the number of
     * searched columns means changing both.
     */
    private String[] buildSearchArgs(String searchStr) {
        return new String[]{searchStr, searchStr, searchStr, searchStr, searchStr, searchStr};
    }

    /**
     * The ids come as a comma list from the third path segment and the search text from the fifth.
     * A blank term becomes "%%", which matches any non-null column value, so the id filter then
     * does nearly all the narrowing.
     */
    protected Cursor queryUsersByIdsAndSearch(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database) {
        List<String> path = uri.getPathSegments();
        String ids = path.get(2);
        String[] groupIds = ids.split(",");

        String searchStr = path.get(4);
        searchStr = "%" + (StringUtils.isBlank(searchStr) ? "" : searchStr) + "%";

        final String[] searchArgs = buildSearchArgs(searchStr);

        // The search arguments come first because the LIKE tests precede the IN list in the
        // selection; for ids "7,9" the query binds eight values.
        final String[] selectionArgs = ArrayUtils.addAll(searchArgs, groupIds);

        Cursor cursor = database.query("user", projection,
                getSearchSelection()
                        + " AND "
                        + "user_id"
                        + " IN ("
                        + QueryUtils.placeholders(groupIds.length)
                        + ")", selectionArgs, null, null, sortOrder);
        return cursor;
    }

    /**
     * Binds no arguments and returns every complete, enabled, non-guest user with a first name.
     */
    protected Cursor queryAllUsers(String[] projection, String sortOrder, SQLiteDatabase database) {
        String rawQuery = "SELECT " + "distinct "
                + QueryUtils.joinColumns(projection) + " FROM "

                + "user"
                + " where first_name is not null"
                + " AND is_complete = 1"
                + " AND is_guest = 0"
                + " AND is_disabled = 0"
                + " order by " + sortOrder;

        Cursor cursor = database.rawQuery(rawQuery, null);
        return cursor;
    }


    /**
     * The optional search is a prefix match on fullname ("ann" becomes "ann%"), and the optional
     * ExcludedUserIds removes those ids.
     */
    protected Cursor queryUsersForSearch(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database) {
        String searchStr = uri.getQueryParameter("search");
        String excludedUserIds = uri.getQueryParameter("ExcludedUserIds");
        String selection = "first_name" + " is not null" +
                " AND " + "is_disabled" + " = 0"
                + " AND " + "is_complete" + " = 1";

        String[] searchArgs = null;
        if (StringUtils.isNotBlank(searchStr)) {
            searchArgs = new String[]{searchStr + "%"};
            selection = selection + " AND ("
                    + "fullname" + " LIKE ? )";
        }

        String[] excludedUsers = null;
        if (StringUtils.isNotBlank(excludedUserIds)) {
            excludedUsers = excludedUserIds.split(",");
            selection += " AND " + "user_id" + " NOT IN (" + QueryUtils.placeholders(excludedUsers.length) + ")";
        }
        // ArrayUtils.addAll copies the other array when one side is null and returns null when
        // both are, so with neither parameter no arguments are bound. The order matches the
        // selection: the search value first, then the excluded ids.
        final String[] selectionArgs = ArrayUtils.addAll(searchArgs, excludedUsers);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("user");
        // Grouping by user_id returns one row per user.
        Cursor cursor = qb.query(database, projection,selection,selectionArgs, "user_id",null,sortOrder);

        return cursor;
    }

    /**
     * Returns the first 20 users in sortOrder plus the row for userId, so that user appears even
     * when ranked outside the first 20. UNION drops the duplicate when the user is already among
     * them, and the final ORDER BY sorts the combined result.
     */
    protected Cursor queryUsersWithUser(SQLiteDatabase database, String[] projection, String sortOrder, String userId) {
        String projections = QueryUtils.joinColumns(projection);

        String rawQuery = "select * from (select distinct " + projections + " from " + "user"
                + " where first_name is not null"
                + " AND is_complete = 1"
                + " and is_guest = 0"
                + " order by " + sortOrder + " limit 20) " +
                // union with the user
                "union "
                + "select " + projections + " from " + "user"
                + " where " + "user_id" + " = ?" + " and first_name is not null"
                + " AND is_complete = 1"
                + " and is_guest = 0"
                + " order by " + sortOrder;

        Cursor cursor = database.rawQuery(rawQuery, new String[]{String.valueOf(userId)});
        return cursor;
    }

    /**
     * The WHERE test on user_group.group_id discards users with no membership row, so the left
     * join acts as an inner join; at most 20 members come back.
     */
    protected Cursor queryUsersByGroup(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database) {
        String parentId = uri.getLastPathSegment();

        String rawQuery = "SELECT " + "distinct "
                + QueryUtils.joinColumns(projection) + " FROM "
                + "user"
                + " LEFT OUTER JOIN "
                + "user_group"
                + " ON "
                + "user" + "." + "user_id"
                + " = "
                + "user_group" + "." + "group_user_id"
                + " where first_name is not null"
                + " AND " + "user_group" + "." + "group_id" + " = ? AND " + "is_complete" + " =1 AND " + "is_guest" + " = 0"
                + " order by "
                + sortOrder + " LIMIT 20";

        Cursor cursor = database.rawQuery(rawQuery, new String[]{parentId});
        return cursor;
    }

    /**
     * Returns the user whose id is the last path segment, or an empty cursor when that user is not
     * marked complete.
     */
    protected Cursor queryUser(Uri uri, String[] projection, SQLiteDatabase database) {
        String lastPath = uri.getLastPathSegment();
        String rawQuery = "SELECT " + "distinct "
                + QueryUtils.joinColumns(projection)
                + " FROM "

                + "user"
                + " where "
                + "user_id"
                + " = ? AND " + "is_complete" + "= 1";

        Cursor cursor = database.rawQuery(rawQuery, new String[]{lastPath});

        return cursor;
    }

    /**
     * Builds one placeholder per comma-separated id and binds the ids in the same order, so
     * "3,5,8" binds three values. Ordering is added only when sortOrder is not blank.
     */
    protected Cursor queryUsersByIds(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database) {
        String ids = uri.getLastPathSegment();
        String[] groupIds = ids.split(",");

        String where = "user_id" + " IN (" + QueryUtils.placeholders(groupIds.length) + ") AND " + "is_complete" + " =1";
        String rawQuery = "SELECT " + "distinct "
                + QueryUtils.joinColumns(projection) + " FROM "
                + "user" + " where " + where;

        if (StringUtils.isNotBlank(sortOrder)) {
            rawQuery += " order by " + sortOrder;
        }

        Cursor cursor = database.rawQuery(rawQuery, groupIds);
        return cursor;
    }

    /**
     * Works like queryUsersByGroup but also requires a last name and has no row limit.
     */
    protected Cursor queryGroupUsersSorted(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database) {
        String group_id = uri.getLastPathSegment();

        String rawQuery = "SELECT " + "distinct "
                + QueryUtils.joinColumns(projection)
                + " FROM "
                + "user"
                + " LEFT OUTER JOIN "
                + "user_group"
                + " ON " + "user" + "." + "user_id"
                + " = " + "user_group" + "." + "group_user_id"
                + " where first_name is not null AND "
                + "user_group" + "." + "group_id" + " = ? AND is_complete =1 AND first_name is not null AND last_name is not null AND "
                + "is_complete" + " =1 AND " + "is_guest" + " = 0 order by " + sortOrder;
        Cursor cursor = database.rawQuery(rawQuery, new String[]{group_id});
        return cursor;
    }

    /**
     * The exhibitor item id is the second-to-last path segment, so segments [..., "42", "x"] give
     * "42". Returns distinct complete users mapped to that item.
     */
    protected Cursor queryUsersByExhibitor(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database) {
        List<String> path = uri.getPathSegments();
        String exhibitor_item_id = path.get(path.size() - 2);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("user"
                + " LEFT OUTER JOIN "
                + "user_exhibitor_mapping" + " ON "
                + "user" + "." + "user_id"
                + " = "
                + "user_exhibitor_mapping" + "." + "user_id");
        qb.setDistinct(true);
        final Cursor cursor = qb.query(database, projection, "item_id" + " = ? AND "+"is_complete" + " = 1", new String[]{exhibitor_item_id}, null, null, sortOrder);
        return cursor;
    }

    /**
     * Uses the same segment but returns the mapping rows themselves, unsorted.
     */
    protected Cursor queryExhibitorMappings(Uri uri, String[] projection, SQLiteDatabase database) {
        List<String> path = uri.getPathSegments();
        String exhibitor_item_id = path.get(path.size() - 2);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("user_exhibitor_mapping");
        qb.setDistinct(true);
        final Cursor cursor = qb.query(database, projection, "item_id" + " = ?", new String[]{exhibitor_item_id}, null, null, null);
        return cursor;
    }

    /**
     * Has six LIKE placeholders, bound from buildSearchArgs; SQLite's LIKE ignores ASCII case. In
     * the last test the double-quoted " " names no column, so SQLite treats it as a string
     * literal. first_name||" "||last_name then forms "Ann Lee", and a term spanning both names can
     * match.
     */
    private String getSearchSelection() {
        return "is_guest = 0 AND ( "
                + "title"
                + " LIKE ? OR "
                + "first_name"
                + " LIKE  ? OR "
                + "last_name"
                + " LIKE ? OR "
                + "company"
                + " LIKE  ? OR "
                + "bio"
                + " LIKE ? OR "
                + "first_name"
                + "||\" \"||"
                + "last_name"
                + " LIKE ? ) "

                + " AND "
                + "is_complete" + "=1 AND " + "is_disabled" + " = 0";
    }


    @Override
    public String getName() {
        return "User";
    }
}
