/*
 * Defines the user table and the URIs for users by id, by a list of ids, by group, and for search,
 * mentions, followers, following and the leaderboard. Helpers test whether a URI's path is a user
 * path, a user search path or a following path. Rows are unique by the pair of user_id and
 * is_complete. One user can therefore have two rows, one for each is_complete value, and each is
 * replaced on re-insert.
 */
package me.welretor.db.provider;

import android.net.Uri;

import java.util.List;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class UsersTable extends BaseTable{
    public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("user").build();
    public static final Uri CONTENT_URI = contentUri;
    /**
     * CONTENT_URI and contentUri14 are both aliases of contentUri.
     */
    public static final Uri contentUri14 = contentUri;
    public static final String mimeTypeDir = resources.getString(R.string.provider_users_mimeType_dir);
    public static final String mimeTypeItem = resources.getString(R.string.provider_users_mimeType_item);
    /**
     * The leaderboard URI sits directly under the authority, not under /user.
     */
    public static final Uri leaderboardUri = BaseTable.contentUri.buildUpon().appendPath("leaderboard").build();

    public static Uri searchUri(String query) {
        return contentUri.buildUpon().appendPath("search").appendPath(query).build();
    }

    /**
     * For ids ["1","2"] and "bob" this gives .../user/ids/1%2C2/search/bob. appendPath encodes the
     * comma, and the decoded segment reads "1,2".
     */
    public static Uri idsSearchUri(List<String> ids, String query) {
        String idString = "";
        for(String id: ids){
            idString+=id;
            // The comma goes after each element whose first index is before the last position, so
            // ["1","2"] gives "1,2".
            if(ids.indexOf(id)<(ids.size()-1)){
                idString+=",";
            }
        }
        return contentUri.buildUpon().appendPath("ids").appendPath(idString)
                .appendPath("search").appendPath(query).build();
    }

    /**
     * Joins the ids the same way as idsSearchUri but adds no search segment, giving
     * .../user/ids/<joined>.
     */
    public static Uri idsUri(List<String> userIds) {
        String idString = "";
        for (String id : userIds) {
            idString += id;
            if (userIds.indexOf(id) < (userIds.size() - 1)) {
                idString += ",";
            }
        }
        return contentUri.buildUpon().appendPath("ids").appendPath(idString).build();
    }

    public static Uri byIdUri(String userId) {
        return contentUri.buildUpon().appendPath(userId).build();
    }

    public static Uri groupUri(String groupId) {
        return contentUri.buildUpon().appendPath("group").appendPath(groupId).build();
    }

    public static Uri leaderboardGroupUri(String groupId) {
        return leaderboardUri.buildUpon().appendPath("group").appendPath(groupId).build();
    }

    /**
     * Here the search text is a query parameter, not a path segment as in searchUri. The excluded
     * ids are joined by commas with StringUtils.join into a single parameter.
     */
    public static Uri mentionSearchUri(String query, List<String> userIds) {
        return contentUri.buildUpon().appendPath("mention")
                .appendQueryParameter("search", query)
                .appendQueryParameter("ExcludedUserIds", org.apache.commons.lang3.StringUtils.join(userIds, ","))
                .build();
    }

    public static Uri mentionUri() {
        return contentUri.buildUpon().appendPath("mention")
                .build();
    }

    /**
     * The size check guards the get(1) call, so a URI with fewer than two path segments returns false.
     */
    public static boolean isUserSearchPath(Uri uri) {
        // Matches the shape searchUri builds, [user, search, query]. The [user, ids, ...] shape
        // from idsSearchUri does not match, because its second segment is "ids".
        List<String> path = uri.getPathSegments();
        return path.size() > 1 && "search".equals(path.get(1)) && "user".equals(path.get(0));
    }

    public static boolean isUserPath(Uri uri) {
        List<String> path = uri.getPathSegments();
        // Needs at least one path segment, since get(0) throws on an empty segment list.
        return "user".equals(path.get(0));
    }

    /**
     * For "7" this gives .../user/followed_by/7.
     */
    public static Uri followedByUri(String userId) {
        return contentUri.buildUpon().appendPath("followed_by")
                .appendPath(userId)
                .build();
    }

    /**
     * The same path as followedByUri, without the user id segment.
     */
    public static Uri followedByAllUri() {
        return contentUri.buildUpon().appendPath("followed_by")
                .build();
    }

    public static Uri followingUri(String userId) {
        return contentUri.buildUpon().appendPath("following")
                .appendPath(userId)
                .build();
    }

    /**
     * The size check guards the get(1) call, as in isUserSearchPath.
     */
    public static boolean isFollowingPath(Uri uri) {
        // Matches the shape followingUri builds, [user, following, id].
        List<String> path = uri.getPathSegments();
        return path.size() > 1 && "following".equals(path.get(1)) && "user".equals(path.get(0));
    }

    public static void create(SQLiteDatabase db) {
        // Columns._ID has the same text as the inherited _ID. is_complete defaults to 1, so a row
        // inserted without it takes 1 in the unique key. The OAuth and follow flags are TEXT
        // columns, while is_guest, is_exhibitor and is_scanner are INTEGER columns defaulting to
        // 0.
        db.execSQL("CREATE TABLE " + BaseTable.Tables.USER + " (" +
                Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Columns.USER_ID + " TEXT NOT NULL," +
                Columns.CITY + " TEXT," +
                Columns.BIO + " TEXT, " +
                Columns.COMPANY + " TEXT, " +
                Columns.EMAIL_ADDRESS + " TEXT, " +
                Columns.FACEBOOK_USER_ID + " TEXT, " +
                Columns.LINKED_IN_ID + " TEXT, " +
                Columns.FIRST_NAME + " TEXT, " +
                Columns.IMAGE_URL + " TEXT, " +
                Columns.IS_OAUTH_CONNECTED_TO_FACEBOOK + " TEXT, " +
                Columns.IS_OAUTH_CONNECTED_TO_TWITTER + " TEXT ," +
                Columns.IS_OAUTH_CONNECTED_TO_LINKED_IN + " TEXT ," +
                Columns.IS_FOLLOWED_BY_CURRENT_USER + " TEXT ," +
                Columns.IS_FOLLOWING_CURRENT_USER + " TEXT ," +
                Columns.IS_GUEST + " INTEGER DEFAULT 0," +
                Columns.IS_EXHIBITOR + " INTEGER DEFAULT 0," +
                Columns.IS_SCANNER + " INTEGER DEFAULT 0," +
                Columns.IS_DISABLED + " TEXT, " +
                Columns.LAST_NAME + " TEXT," +
                Columns.PHONE + " TEXT," +
                Columns.REGISTRATION_ID + " TEXT," +
                Columns.TITLE + " TEXT," +
                Columns.TWITTER_USER_NAME + " TEXT," +
                Columns.IS_COMPLETE + " INTEGER DEFAULT 1, " +
                Columns.USER_NAME + " TEXT," +
                Columns.WANTS_MESSAGE + " INTEGER," +
                Columns.POINTS + " INTEGER," +
                Columns.RANK + " INTEGER," +
                Columns.SCORE + " INTEGER," +
                Columns.USER_IDENTIFIER + " TEXT," +
            "UNIQUE (" + Columns.USER_ID + " ,  " + Columns.IS_COMPLETE + ") ON CONFLICT REPLACE" +
                ")");
    }

    public static void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + BaseTable.Tables.USER);
    }
}
