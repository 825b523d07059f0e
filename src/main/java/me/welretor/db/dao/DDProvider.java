/*
 * Serves the app's encrypted SQLCipher database to the rest of the app as an Android content
 * provider. Every query, insert, update and delete first resolves the URI to an integer code
 * through a lazily built UriMatcher, then switches on that code to pick a table, a SQL string or a
 * DAO helper. Reads use the helper's readable database and writes use its writable one, both taken
 * from the DatabaseHelper singleton on each call. After most writes the provider calls
 * notifyChange on the written URI, and sometimes on related URIs such as counts or message lists;
 * query registers each non-null cursor on its own URI, so observers of those URIs reload.
 * applyBatch runs a list of operations inside one transaction and routes each one back through
 * these same methods.
 */
package me.welretor.db.dao;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.db.provider.ActivityGroupTable;
import me.welretor.db.provider.ActivityTable;
import me.welretor.db.provider.BadgesTable;
import me.welretor.db.provider.BeaconMessagesTable;
import me.welretor.db.provider.BoothTable;
import me.welretor.db.provider.ExhibitorPortalMappingTable;
import me.welretor.db.provider.FileTable;
import me.welretor.db.provider.FilterReferenceTable;
import me.welretor.db.provider.FilterTable;
import me.welretor.db.provider.GlobalSearchTable;
import me.welretor.db.provider.GroupTable;
import me.welretor.db.provider.HashtagTable;
import me.welretor.db.provider.ItemFileTable;
import me.welretor.db.provider.ItemRatingsTable;
import me.welretor.db.provider.ItemRelationshipTable;
import me.welretor.db.provider.ItemsTable;
import me.welretor.db.provider.LeadTable;
import me.welretor.db.provider.ListTable;
import me.welretor.db.provider.NotificationTable;
import me.welretor.db.provider.PhotoFeedTable;
import me.welretor.db.provider.PollTable;
import me.welretor.db.provider.ShowupTable;
import me.welretor.db.provider.SurveyQuestionsTable;
import me.welretor.db.provider.SurveysTable;
import me.welretor.db.provider.UserExhibitorMappingTable;
import me.welretor.db.provider.UserGroupTable;
import me.welretor.db.provider.UserSyncTable;
import me.welretor.db.provider.UsersTable;
import me.welretor.db.tables.channel.ChannelBlockedUserTable;
import me.welretor.db.tables.channel.MessageTable;
import me.welretor.db.tables.channel.RoomTable;
import me.welretor.db.tables.channel.RoomUserTable;
import me.welretor.db.tables.channel.SessionChannelTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Lead;
import me.welretor.model.SortOrder;
import me.welretor.model.activityfeed.FeedType;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.Logger;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteConstraintException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * onCreate does no setup. The URI matcher, its authority and the database are obtained on the
 * first CRUD call, so WelreTorApplication.getInstance() and the DatabaseHelper singleton must be
 * usable by then. Each CRUD method follows the same pattern: match the URI, switch on the code,
 * run the SQL, then notify observers.
 */
@SuppressLint("Registered")
public class DDProvider extends ContentProvider {
    /**
     * Builds one ContentValues row keyed item_id, filter_id and filter_list_id. These are the
     * columns that the filter_reference delete (code 125) and the items join (code 2502) use, so
     * the row can be passed to an insert on filter_reference (code 121). Null arguments are put as
     * nulls, not skipped.
     */
    public static ContentValues buildItemFilterValues(String itemId, String filterId, String filterListId) {
        ContentValues values = new ContentValues();
        values.put("item_id", itemId);
        values.put("filter_id", filterId);
        values.put("filter_list_id", filterListId);
        return values;
    }

    /**
     * Builds one survey_reference row. When itemId is blank, an empty string is stored
     * instead of itemId. Booleans are stored through ContentValues, which SQLite keeps as 0 or 1.
     */
    public static ContentValues buildSurveyMappingValues(String itemMappingId, String surveyId, String itemId, boolean started, boolean complete) {
        if (org.apache.commons.lang3.StringUtils.isBlank(itemId)) {
            itemId = "";
        }
        ContentValues values = new ContentValues();
        values.put("item_mapping_id", itemMappingId);
        values.put("survey_id", surveyId);
        values.put("item_id", itemId);
        values.put("started", Boolean.valueOf(started));
        values.put("complete", Boolean.valueOf(complete));
        return values;
    }

    /**
     * Runs every operation against this provider inside one database transaction.
     * ContentProviderOperation.apply calls back into insert, update or delete here and may read
     * back-references from results already filled in. A failing operation is logged and leaves its
     * slot null. The loop then goes on, except after an SQLiteException (SQLiteConstraintException
     * included), where it stops. Example: in three inserts, a constraint clash on the second gives
     * {r0, null, null} and the third never runs. If the second instead hits an unmatched URI,
     * insert throws UnsupportedOperationException, so the third still runs.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> arrayList) throws OperationApplicationException {
        SQLiteDatabase db = DatabaseHelper.getInstance(getContext()).getWritableDb();
        // The transaction opened here is ended in the finally block on every path, including when
        // an error escapes the loop.
        db.beginTransaction();
        try {
            int n = arrayList.size();
            ContentProviderResult[] result = new ContentProviderResult[n];
            for (int i = 0; i < n; ++i) {
                try {
                    result[i] = arrayList.get(i).apply(this, result, i);
                } catch (Exception ex) {
                    Logger.error("BusinessProvider", ex.getMessage(), ex);
                    // Only an SQLiteException ends the batch early. Any other exception is logged
                    // and skipped, such as the UnsupportedOperationException or
                    // IllegalArgumentException thrown for an unmatched URI.
                    if (ex instanceof SQLiteException) {
                        break;
                    }
                }
            }
            // Reached after a normal loop end or after the break above. So a batch that stopped on
            // an SQLite error still marks the transaction successful and returns the partly filled
            // array.
            db.setTransactionSuccessful();
            return result;
        } catch (Exception ex2) {
            Logger.error("DD", ex2.getMessage(), ex2);
        } finally {
            db.endTransaction();
        }
        // Only an exception outside the per-operation catch gets here, for example one raised
        // while marking the transaction. The caller then receives an empty array instead of one
        // entry per operation.
        return new ContentProviderResult[0];
    }

    /**
     * Deletes by matched code and returns the number of rows removed. Most codes take their key
     * from the last path segment and ignore selection. Codes 107, 264, 500, 502, 1000, 1503 and
     * the bare hashtag path pass the caller's selection and arguments to the table instead. An
     * unmatched URI is logged and throws IllegalArgumentException before any notification is sent.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        initUriMatcher();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
        SQLiteDatabase db = dbHelper.getWritableDb();
        int numDeleted = 0;
        switch (uriMatcher.match(uri)) {
            case 100:
                // Example: item/list/L7 matches code 100 and removes every item whose list_id is
                // L7. By contrast, item/I3 (code 101) removes the single item whose id is I3.
                numDeleted = db.delete("items", "list_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case 101:
                numDeleted = db.delete("items", "id= ?", new String[]{uri.getLastPathSegment()});
                break;
            case 107:
                numDeleted = db.delete("item_ratings", selection, selectionArgs);
                break;
            case 113:
                numDeleted = db.delete("item_ratings", "item_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case 118:
                numDeleted = db.delete("list", "list_id= ?", new String[]{uri.getLastPathSegment()});
                break;
            case 119:
                numDeleted = db.delete("filter", "filter_id= ?", new String[]{uri.getLastPathSegment()});
                break;
            case 120:
                numDeleted = db.delete("filter", "list_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case 125:
                numDeleted = db.delete("filter_reference", "filter_list_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case 141:
                numDeleted = db.delete("exhibitor_portal_mapping", "mapping_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case 202:
                numDeleted = db.delete("user", "user_id= ?", new String[]{uri.getLastPathSegment()});
                break;
            case 208:
                // The where clause is fixed, so selectionArgs must hold exactly two ids,
                // connection_user_id first and then following_user_id. For user/following (code
                // 210) below, the same two columns are bound in the reverse order.
                numDeleted = db.delete("connection", "connection_user_id=? and following_user_id=?", selectionArgs);
                break;
            case 210:
                numDeleted = db.delete("connection", "following_user_id=? and connection_user_id=?", selectionArgs);
                break;
            case 263:
                numDeleted = db.delete("group_app", "group_id= ?", new String[]{uri.getLastPathSegment()});
                break;
            case 264:
                numDeleted = db.delete("user_sync", selection, selectionArgs);
                // user_sync changes are also announced on UserSyncTable.contentUri here. This
                // comes in addition to the notification on the request URI after the switch.
                getContext().getContentResolver().notifyChange(UserSyncTable.contentUri, null);
                break;
            case 281:
                numDeleted = db.delete("user_exhibitor_mapping", "mapping_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case 400:
                // A null where clause clears the whole surveys table, whatever selection is given.
                // survey_questions (402) and showups (600) below behave the same way.
                numDeleted = db.delete("surveys", null, selectionArgs);
                break;
            case 402:
                numDeleted = db.delete("survey_questions", null, selectionArgs);
                break;
            case 405:
                numDeleted = db.delete("survey_questions", "question_id= ?", new String[]{uri.getLastPathSegment()});
                break;
            case 406:
                numDeleted = db.delete("surveys", "survey_id= ?", new String[]{uri.getLastPathSegment()});
                break;
            case 409:
                numDeleted = db.delete("survey_reference", "survey_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case 412:
                numDeleted = db.delete("survey_reference", "item_mapping_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case 413:
                numDeleted = db.delete("survey_list_mapping", "list_mapping_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case 500:
                numDeleted = db.delete("activity", selection, selectionArgs);
                break;
            case 502:
                numDeleted = db.delete("activity_group", selection, selectionArgs);
                break;
            case 600:
                numDeleted = db.delete("showups", null, selectionArgs);
                break;
            case 801:
                // event_changed is the path that ProviderUris.eventChangedUri builds, and it
                // removes no rows. It hands the writable database to the helper's
                // disableMemoryWipe and leaves numDeleted at 0, yet still notifies observers of
                // that URI after the switch.
                dbHelper.disableMemoryWipe(db);
                break;
            case 1000:
                numDeleted = db.delete("lead", selection, selectionArgs);
                break;
            case 1101:
                numDeleted = db.delete("item_relationship", "item_relationship_id= ? ", new String[]{uri.getLastPathSegment()});
                break;
            case 1103:
                // item_relationship/target/{id} removes every relationship whose target is that
                // item. item_relationship/{id} (1101) above removes one relationship by its own
                // id.
                numDeleted = db.delete("item_relationship", "target_item_id= ?", new String[]{uri.getLastPathSegment()});
                break;
            case 1201:
                numDeleted = db.delete("item_file", "item_file_id= ?", new String[]{uri.getLastPathSegment()});
                break;
            case 1301:
                numDeleted = db.delete("file", "file_id= ? ", new String[]{uri.getLastPathSegment()});
                break;
            case 1500:
                numDeleted = db.delete("poll", "poll_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case 1503:
                numDeleted = db.delete("poll", selection, selectionArgs);
                break;
            case 1601:
                // Two path segments mean hashtag/{name}, so that one name is deleted. The bare
                // hashtag path has a single segment and falls back to the caller's selection.
                numDeleted = uri.getPathSegments().size() > 1 ? db.delete("hashtag", "name = ? ", new String[]{uri.getLastPathSegment()})
                        : db.delete("hashtag", selection, selectionArgs);
                break;
            case 1701:
                numDeleted = db.delete("beacon_messages", "beacon_message_id = ? ", new String[]{uri.getLastPathSegment()});
                break;
            case 1800:
                numDeleted = db.delete("badges", "badge_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case 1901:
                // Only the room's own row goes here. Its members (1903) and messages (1953) are
                // removed by separate deletes, each keyed by the same room_id taken from the path.
                numDeleted = db.delete("room", "room_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case 1903:
                numDeleted = db.delete("room_user", "room_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case 1953:
                numDeleted = db.delete("message", "room_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case 1957:
                numDeleted = db.delete("channel_blocked_user", "user_id = ? ", new String[]{uri.getLastPathSegment()});
                // Removing a block also notifies the message channel URI and a message search URI,
                // built here by appending search to MessageTable.contentUri. Observers of those
                // message lists therefore reload as well as those of the blocked-user URI.
                Uri searchUri = MessageTable.contentUri.buildUpon().appendPath("search").build();
                getContext().getContentResolver().notifyChange(MessageTable.channelUri, null);
                getContext().getContentResolver().notifyChange(searchUri, null);
                break;
            case 1958:
                numDeleted = db.delete("session_channel", "item_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case 2001:
                numDeleted = db.delete("photo_feed", "activity_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            default:
                Logger.error("Delete: Unsupported uri: " + uri);
                throw new IllegalArgumentException("Delete Unknown URI " + uri);
        }
        // Runs for every matched code, even those that already notified a table URI above, so
        // observers of the exact request URI are always told.
        getContext().getContentResolver().notifyChange(uri, null);
        return numDeleted;
    }

    /**
     * Returns the MIME type of the table behind a matched code: a dir type for row sets and an
     * item type for single rows, as chosen per case. A code with no case here, matched or not,
     * ends in the default branch. It throws UnsupportedOperationException rather than the
     * IllegalArgumentException that delete and query use.
     */
    @Override
    public String getType(Uri uri) {
        initUriMatcher();
        switch (uriMatcher.match(uri)) {
            case 100:
            case 116:
            case 151:
            case 152:
                return ItemsTable.mimeTypeDir;
            case 101:
            case 115:
                return ItemsTable.mimeTypeItem;
            case 103:
                return ItemsTable.mimeTypeDir;
            case 105:
            case 106:
                return ListTable.mimeTypeDir;
            case 107:
                return ItemRatingsTable.mimeTypeDir;
            case 110:
                return ItemsTable.mimeTypeDir;
            case 120:
                return FilterTable.mimeTypeDir;
            case 121:
                return FilterReferenceTable.mimeTypeDir;
            case 125:
            case 140:
                return FilterReferenceTable.mimeTypeDir;
            case 127:
            case 128:
                return NotificationTable.mimeTypeDir;
            case 131:
                return ItemsTable.mimeTypeDir;
            case 133:
            case 134:
            case 137:
                return FilterTable.mimeTypeDir;
            case 135:
            case 136:
                return ItemsTable.mimeTypeItem;
            case 139:
                return ItemRatingsTable.mimeTypeDir;
            case 141:
                return ExhibitorPortalMappingTable.mimeTypeDir;
            case 142:
            case 143:
            case 144:
            case 145:
            case 2500:
            case 2501:
            case 2502:
            case 2503:
                return ItemsTable.mimeTypeItem;
            case 148:
                return FilterTable.mimeTypeDir;
            case 200:
                return UsersTable.mimeTypeDir;
            case 201:
                return UsersTable.mimeTypeDir;
            case 202:
                return UsersTable.mimeTypeItem;
            case 203:
                return GroupTable.mimeTypeItem;
            case 204:
                return UserGroupTable.mimeTypeDir;
            case 205:
                return UsersTable.mimeTypeDir;
            case 206:
                return ItemsTable.mimeTypeDir;
            case 208:
            case 209:
                return UsersTable.mimeTypeDir;
            case 210:
                return UsersTable.mimeTypeDir;
            case 211:
                return UsersTable.mimeTypeDir;
            case 261:
                return UsersTable.mimeTypeItem;
            case 264:
                return UserSyncTable.mimeTypeItem;
            case 265:
                return UsersTable.mimeTypeDir;
            case 266:
                return UsersTable.mimeTypeDir;
            case 280:
                return GroupTable.mimeTypeItem;
            case 281:
                return UserExhibitorMappingTable.mimeTypeDir;
            case 298:
            case 299:
                return UsersTable.mimeTypeDir;
            case 400:
            case 407:
                return SurveysTable.mimeTypeDir;
            case 402:
            case 405:
                return SurveyQuestionsTable.mimeTypeDir;
            case 500:
            case 501:
            case 504:
                return ActivityTable.mimeTypeDir;
            case 502:
            case 506:
                return ActivityGroupTable.mimeTypeDir;
            case 503:
                return ActivityGroupTable.mimeTypeItem;
            case 600:
            case 601:
            case 602:
                return ShowupTable.mimeTypeDir;
            case 803:
                return GlobalSearchTable.mimeTypeDir;
            case 1000:
                return LeadTable.mimeTypeDir;
            case 1001:
                return LeadTable.mimeTypeItem;
            case 1002:
                return LeadTable.mimeTypeItem;
            case 1100:
            case 1101:
            case 1102:
            case 1103:
                return ItemRelationshipTable.mimeTypeDir;
            case 1200:
            case 1201:
            case 1202:
                return ItemFileTable.mimeTypeDir;
            case 1300:
            case 1301:
            case 1302:
                return FileTable.mimeTypeDir;
            case 1400:
            case 1404:
                return BoothTable.mimeTypeItem;
            case 1401:
            case 1402:
            case 1405:
                return BoothTable.mimeTypeDir;
            case 1500:
                return PollTable.mimeTypeItem;
            case 1501:
            case 1502:
            case 1503:
                return PollTable.mimeTypeDir;
            case 1600:
                return HashtagTable.mimeTypeDir;
            case 1601:
                return HashtagTable.mimeTypeItem;
            case 1700:
            case 1702:
                return BeaconMessagesTable.mimeTypeDir;
            case 1701:
                return BeaconMessagesTable.mimeTypeItem;
            case 1800:
            case 1801:
                return BadgesTable.mimeTypeDir;
            case 1900:
            case 1901:
            case 1905:
            case 1906:
            case 1907:
            case 1908:
                return RoomTable.mimeTypeDir;
            case 1902:
            case 1903:
            case 1904:
                return RoomUserTable.mimeTypeDir;
            case 1950:
            case 1951:
            case 1952:
            case 1953:
            case 1954:
            case 1955:
                return MessageTable.mimeTypeDir;
            case 1956:
            case 1957:
                return ChannelBlockedUserTable.mimeTypeDir;
            case 1958:
            case 1959:
                return SessionChannelTable.mimeTypeDir;
            case 2001:
            case 2002:
                return PhotoFeedTable.mimeTypeDir;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Inserts into the table for the matched code and returns a URI for the new row. Most cases
     * use insertOrThrow, so a constraint or other SQL error reaches the caller; the lead and
     * beacon message codes catch it instead. The returned URI usually appends the SQLite row id to
     * the table's contentUri. Codes 101 and 202 build it from the row's own id column, and 121,
     * 127, 408 and 411 return the request URI unchanged. Codes 500, 502 and 600 return without
     * notifying observers.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri itemUri;
        initUriMatcher();
        SQLiteDatabase db = DatabaseHelper.getInstance(getContext()).getWritableDb();
        long row;
        switch (uriMatcher.match(uri)) {
            case 100:
                row = db.insertOrThrow("items", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The appended number is the rowid from insertOrThrow, not the items id column.
                // item/{id} below (code 101) returns a URI built from the id value instead.
                return ContentUris.withAppendedId(ItemsTable.contentUri, row);
            case 101:
                db.insertOrThrow("items", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The returned URI comes from the id value in values, so the insert must carry
                // that key for the URI to name the new row.
                return ItemsTable.getUri(values.getAsString("id"));
            case 102:
            case 118:
                row = db.insertOrThrow("list", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // list/{id} (118) and bare list (102) insert the same way as list/subject/{id}
                // (105) below. The path segment does not fill any column.
                return ContentUris.withAppendedId(ListTable.contentUri, row);
            case 105:
                row = db.insertOrThrow("list", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(ListTable.contentUri, row);
            case 107:
            case 113:
                row = db.insertOrThrow("item_ratings", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(ItemRatingsTable.contentUri, row);
            case 119:
            case 120:
                row = db.insertOrThrow("filter", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(FilterTable.contentUri, row);
            case 121:
                db.insertOrThrow("filter_reference", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            case 127:
                db.insertOrThrow("notifications", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // A new notification also changes the unhidden count that notification/count (code
                // 128) computes. So NotificationTable.countUri, the URI that count query registers
                // on, is notified too.
                getContext().getContentResolver().notifyChange(NotificationTable.countUri, null);
                return uri;
            case 141:
                row = db.insertOrThrow("exhibitor_portal_mapping", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(ExhibitorPortalMappingTable.contentUri, row);
            case 200:
                row = db.insertOrThrow("user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(UsersTable.contentUri, row);
            case 202:
                db.insertOrThrow("user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return UsersTable.byIdUri(values.getAsString("user_id"));
            case 203:
            case 263:
                row = db.insertOrThrow("group_app", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(GroupTable.contentUri, row);
            case 204:
                row = db.insertOrThrow("user_group", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(UserGroupTable.contentUri, row);
            case 208:
                row = db.insertOrThrow("connection", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // Both connection inserts return a URI under UsersTable.contentUri that carries
                // the connection table's rowid, not a user id.
                return ContentUris.withAppendedId(UsersTable.contentUri, row);
            case 210:
                row = db.insertOrThrow("connection", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(UsersTable.contentUri, row);
            case 264:
                row = db.insertOrThrow("user_sync", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(UserSyncTable.contentUri, row);
            case 266:
                // user/mention writes with insertWithOnConflict and conflict code 4 instead of
                // insertOrThrow, so a clash is settled by that conflict algorithm. The URI appends
                // whatever row id the call returns.
                row = db.insertWithOnConflict("user", null, values, 4);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(UsersTable.contentUri, row);
            case 281:
                row = db.insertOrThrow("user_exhibitor_mapping", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(UserExhibitorMappingTable.contentUri, row);
            case 400:
                row = db.insertOrThrow("surveys", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(SurveysTable.contentUri, row);
            case 402:
            case 405:
                row = db.insertOrThrow("survey_questions", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(SurveyQuestionsTable.contentUri, row);
            case 408:
                db.insertOrThrow("survey_reference", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            case 411:
                db.insertOrThrow("survey_list_mapping", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            case 500:
                // The feed flag is resolved before the write. When values do not carry a true
                // shown_on_default_activity_feed, the stored row's value for the same activity_id
                // and activity_group_id is copied in, and the row written with conflict code 5
                // carries it. This path returns without notifying observers, unlike activity/{id}
                // (code 501) below.
                shownOnFeedValue(db, values);
                row = db.insertWithOnConflict("activity", null, values, 5);
                itemUri = ContentUris.withAppendedId(ActivityTable.activityUri, row);
                return itemUri;
            case 501:
                shownOnFeedValue(db, values);
                row = db.insertWithOnConflict("activity", null, values, 5);
                getContext().getContentResolver().notifyChange(uri, null);
                itemUri = ContentUris.withAppendedId(ActivityTable.activityUri, row);
                return itemUri;
            case 502:
                row = db.insertOrThrow("activity_group", null, values);
                itemUri = ContentUris.withAppendedId(ActivityGroupTable.contentUri, row);
                return itemUri;
            case 600:
                row = db.insertOrThrow("showups", null, values);
                itemUri = ContentUris.withAppendedId(ShowupTable.contentUri, row);
                return itemUri;
            case 1000:
            case 1001:
            case 1002:
                try {
                    // Any exception from this write sends control to the fallback, not only a
                    // constraint clash. The fallback then chooses between a plain insert and
                    // giving up with row -1.
                    row = db.insertWithOnConflict("lead", null, values, 2);
                } catch (Exception e) {
                    // on failure, insert only when the stored lead reports itself as synced
                    Cursor c = new LeadDao().queryLeadsById(LeadTable.getUriForId(values.getAsString("lead_id")), ListQueries.LeadColumns.leadColumns, "lead_scanned_at DESC ", db);
                    // The checks stop at the first failure: no cursor, no stored row or an
                    // unsynced stored lead each yield -1. Example: for values with lead_id L1
                    // whose stored row is synced, db.insert runs. If that row is unsynced, nothing
                    // is written and the caller gets LeadTable.contentUri with /-1 appended.
                    if (c == null || !c.moveToFirst() || !new Lead(c).isSynced()) {
                        row = -1;
                    } else {
                        row = db.insert("lead", null, values);
                    }
                    if (c != null) {
                        c.close();
                    }
                }
                // The notification runs in every outcome: the first insert worked, the fallback
                // inserted, or row stayed -1.
                getContext().getContentResolver().notifyChange(uri, null);
                itemUri = ContentUris.withAppendedId(LeadTable.contentUri, row);
                return itemUri;
            case 1100:
                row = db.insertOrThrow("item_relationship", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                itemUri = ContentUris.withAppendedId(ItemRelationshipTable.contentUri, row);
                return itemUri;
            case 1200:
            case 1201:
                row = db.insertOrThrow("item_file", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                itemUri = ContentUris.withAppendedId(ItemFileTable.contentUri, row);
                return itemUri;
            case 1300:
            case 1301:
                row = db.insertOrThrow("file", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                itemUri = ContentUris.withAppendedId(FileTable.contentUri, row);
                return itemUri;
            case 1400:
                row = db.insertOrThrow("booth", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The returned URI appends the new rowid to the booth-by-id URI built from this
                // request's last path segment, not to a plain table URI.
                itemUri = ContentUris.withAppendedId(BoothTable.byIdUri(uri.getLastPathSegment()), row);
                return itemUri;
            case 1500:
            case 1501:
            case 1502:
            case 1503:
                row = db.insertOrThrow("poll", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                itemUri = ContentUris.withAppendedId(PollTable.contentUri, row);
                return itemUri;
            case 1601:
                // The name in a hashtag/{name} URI is not read here, so the new row holds only
                // what values contain.
                row = db.insertOrThrow("hashtag", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                itemUri = ContentUris.withAppendedId(HashtagTable.contentUri, row);
                return itemUri;
            case 1700:
            case 1701:
            case 1702:
                try {
                    // Only SQLiteConstraintException is caught. Any other SQL error from this
                    // write reaches the caller.
                    row = db.insertWithOnConflict("beacon_messages", null, values, 2);
                } catch (SQLiteConstraintException e2) {
                    // an existing message is inserted again only while it has not been seen yet
                    Uri uri2 = BeaconMessagesTable.byIdUri(values.getAsString("beacon_message_id"));
                    // The stored row is read through the content resolver rather than db, using
                    // BeaconMessagesTable.byIdUri with no selection, arguments or sort. Column 1
                    // of the seen-columns projection is then read as the seen flag.
                    Cursor cursor = getContext().getContentResolver().query(uri2, ListQueries.BeaconSeenColumns.beaconSeenColumns, null, null, null);
                    // row starts at -1 and changes only when the stored message exists and column
                    // 1 reads 0. A null cursor, an empty result, a non-zero flag or an exception
                    // while reading all leave it at -1, so the result is
                    // BeaconMessagesTable.contentUri with /-1.
                    row = -1;
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst() && cursor.getInt(1) == 0) {
                                row = db.insert("beacon_messages", null, values);
                            }
                        } catch (Exception e3) {
                            Logger.error(Logger.TAG, e2.toString(), e2);
                        } finally {
                            // The cursor is closed here whether the insert ran, was skipped or
                            // threw.
                            cursor.close();
                        }
                    }
                }
                getContext().getContentResolver().notifyChange(uri, null);
                itemUri = ContentUris.withAppendedId(BeaconMessagesTable.contentUri, row);
                return itemUri;
            case 1800:
                row = db.insertOrThrow("badges", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                itemUri = ContentUris.withAppendedId(BadgesTable.contentUri, row);
                return itemUri;
            case 1900:
            case 1901:
                // room (1900) and room/{id} (1901) insert the same way. The path segment does not
                // reach the values.
                row = db.insertOrThrow("room", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                itemUri = ContentUris.withAppendedId(RoomTable.contentUri, row);
                return itemUri;
            case 1902:
                row = db.insertOrThrow("room_user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                itemUri = ContentUris.withAppendedId(RoomUserTable.contentUri, row);
                return itemUri;
            case 1950:
                row = db.insertOrThrow("message", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                itemUri = ContentUris.withAppendedId(MessageTable.contentUri, row);
                return itemUri;
            case 1956:
                row = db.insertOrThrow("channel_blocked_user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // as an unblock does, so message lists drop that user's messages
                getContext().getContentResolver().notifyChange(MessageTable.channelUri, null);
                getContext().getContentResolver().notifyChange(MessageTable.contentUri.buildUpon().appendPath("search").build(), null);
                itemUri = ContentUris.withAppendedId(ChannelBlockedUserTable.contentUri, row);
                return itemUri;
            case 1958:
            case 1959:
                row = db.insertOrThrow("session_channel", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                itemUri = ContentUris.withAppendedId(SessionChannelTable.contentUri, row);
                return itemUri;
            case 2001:
                row = db.insertOrThrow("photo_feed", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                itemUri = ContentUris.withAppendedId(PhotoFeedTable.contentUri, row);
                return itemUri;
            default:
                Logger.error("Unknown uri: " + uri);
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Resolves a read to a cursor on the readable database, returning null when that database is
     * not open. Most codes delegate to DAO or query helper classes; the rest build SQL text here.
     * Those build the column list with joinColumns and append sort unquoted, so they need a
     * non-null, non-empty projection and a sort that is valid SQL. Path values are passed as bound
     * arguments. Selection and selectionArgs reach only the cases that pass them on; elsewhere
     * they are ignored.
     */
    @Override
    public Cursor query(Uri uri, String[] strings, String selection, String[] selectionArgs, String sort) {
        initUriMatcher();
        SQLiteDatabase db = DatabaseHelper.getInstance(getContext()).getReadableDb();
        if (!db.isOpen()) {
            return null;
        }
        Cursor cursor = null;
        String lastPathSegment;
        switch (uriMatcher.match(uri)) {
            case 100:
                cursor = new ItemDao().queryListItems(uri, strings, selection, sort, db);
                break;
            case 101:
                cursor = new ItemDao().queryItemById(uri, strings, db);
                break;
            case 103:
                cursor = new ItemDao().queryItemsBySearch(uri, strings, selection, sort, db);
                break;
            case 105:
                cursor = new ListDao(db).queryListItems(uri, strings, sort);
                break;
            case 106:
                cursor = new ListDao(db).queryListSearch(uri, strings, sort);
                break;
            case 107:
                // The ratings codes differ in scope: item_ratings (107) reads every rating, while
                // item_ratings/item/{id} (113) lets the DAO narrow to the item in the URI.
                cursor = new ItemRatingDao().queryItemRatings(strings, sort, db);
                break;
            case 110:
                cursor = new ItemDao().queryFilteredItems(uri, strings, db);
                break;
            case 113:
                cursor = new ItemRatingDao().queryItemRatingsByItem(uri, strings, sort, db);
                break;
            case 115:
                cursor = new ItemDao().queryCompleteItemById(uri, strings, db);
                break;
            case 116:
                cursor = new ItemDao().queryFavoriteItems(strings, sort, db);
                break;
            case 120:
                cursor = new FilterQueries().queryByListId(uri, strings, sort, db);
                cursor.setNotificationUri(getContext().getContentResolver(), FilterTable.contentUri);
                break;
            case 123:
                cursor = new ItemDao().queryStartDates(uri, db);
                break;
            case 124:
                cursor = new ItemDao().queryListFilterFlags(uri, strings, db);
                break;
            case 127:
                // Notifications are left-joined to the user named by notification_source_id, so a
                // notification with no matching user still appears with null user columns. Rows
                // are distinct and ordered newest notification_updated first. The caller's
                // selection and sort are not used.
                StringBuilder sb = new StringBuilder();
                sb.append("Select distinct ");
                sb.append(joinColumns(strings));
                sb.append(" from ");
                sb.append("notifications");
                sb.append(" LEFT OUTER JOIN ");
                sb.append("user");
                sb.append(" ON ");
                sb.append("notifications");
                sb.append(".");
                sb.append("notification_source_id");
                sb.append(" = ");
                sb.append("user");
                sb.append(".");
                sb.append("user_id");
                sb.append(" order by ");
                sb.append("notification_updated");
                sb.append(" DESC");
                cursor = db.rawQuery(sb.toString(), null);
                cursor.setNotificationUri(getContext().getContentResolver(), NotificationTable.contentUri);
                break;
            case 128:
                // Returns one row with one column counting notifications whose
                // notification_is_hidden is 0, named by the first projection entry. For example, a
                // projection of {"unread"} yields a column unread holding, say, 3. The projection
                // must therefore have at least one element.
                cursor = db.rawQuery("Select COUNT(*) as " + strings[0] + "  from notifications where notification_is_hidden = 0 ", null);
                cursor.setNotificationUri(getContext().getContentResolver(), NotificationTable.countUri);
                break;
            case 130:
                cursor = new ItemDao().queryListType(uri, db);
                break;
            case 131:
                cursor = new ItemDao().queryAgendaItemsByIds(uri, strings, sort, db);
                break;
            case 132:
                cursor = new ItemDao().queryAgendaItemsGrouped(uri, strings, sort, db);
                break;
            case 134:
                cursor = new FilterQueries().queryByFilterGroup(uri, strings, db, sort);
                break;
            case 135:
                cursor = new ItemDao().queryItemsByFilter(uri, strings, sort, db);
                break;
            case 136:
                cursor = new ItemDao().queryFilterSearch(uri, strings, sort, db);
                break;
            case 137:
                cursor = new FilterQueries().queryFilterSearch(uri, strings, sort, db);
                break;
            case 138:
                cursor = new ListDao(db).queryListById(uri, strings);
                break;
            case 140:
                cursor = new FilterQueries().queryExhibitorCategories(uri, strings, sort, db);
                break;
            case 142:
                cursor = new ItemDao().queryExhibitorPortalItems(uri, strings, db);
                break;
            case 143:
                cursor = new ItemDao().queryItemsByParent(uri, strings, db);
                break;
            case 144:
                cursor = new ItemDao().countChildItems(uri, db);
                break;
            case 145:
                cursor = new ItemDao().queryItemsByIds(uri, strings, db);
                break;
            case 146:
                cursor = new ItemDao().queryAgendaItems(uri, strings, sort, db);
                break;
            case 147:
                cursor = new ItemDao().queryMyAgendaStartDates(uri, db);
                break;
            case 148:
                cursor = new FilterQueries().queryFilterGroup(uri, strings, db);
                break;
            case 149:
                cursor = new ItemDao().countAllChildItems(db);
                break;
            case 150:
                cursor = new ItemDao().queryStartDatesByIds(uri, db);
                break;
            case 151:
                cursor = new ItemDao().queryBoothItems(uri, strings, db);
                break;
            case 152:
                cursor = new ItemDao().queryBoothExhibitors(uri, strings, selection, sort, db);
                break;
            case 200:
                cursor = new UserDao().queryAllUsers(strings, sort, db);
                break;
            case 201:
                cursor = new UserDao().queryUsersBySearch(uri, strings, selection, selectionArgs, sort, db);
                break;
            case 202:
                cursor = new UserDao().queryUser(uri, strings, db);
                break;
            case 203:
                cursor = new GroupAppQueries().queryAllGroupsUnsorted(strings, sort, db);
                break;
            case 205:
                cursor = new UserDao().queryUsersByGroup(uri, strings, sort, db);
                break;
            case 206:
                cursor = new ItemDao().queryItemsByIdsAndSearch(uri, strings, sort, db);
                break;
            case 209:
                cursor = new UserConnectionQuery(db).queryFollowers(uri, strings, sort);
                break;
            case 210:
                cursor = new UserConnectionQuery(db).queryConnections(uri, strings, sort);
                break;
            case 211:
                cursor = new UserDao().queryUsersByIdsAndSearch(uri, strings, sort, db);
                break;
            case 260:
                cursor = new GroupAppQueries().queryAllGroups(strings, sort, db);
                break;
            case 261:
                cursor = new UserDao().queryUsersByIds(uri, strings, sort, db);
                break;
            case 262:
                cursor = new GroupAppQueries().queryGroupsExcludingZero(strings, sort, db);
                break;
            case 264:
                cursor = db.query(true, "user_sync", strings, null, null, null, null, sort, null);
                break;
            case 266:
                cursor = new UserDao().queryUsersForSearch(uri, strings, sort, db);
                break;
            case 280:
                cursor = new GroupAppQueries().queryGroupsForUser(uri, strings, sort, db);
                break;
            case 282:
                cursor = new UserDao().queryUsersByExhibitor(uri, strings, sort, db);
                break;
            case 283:
                cursor = new UserDao().queryExhibitorMappings(uri, strings, db);
                break;
            case 298:
                // The leaderboard without a group is queried together with the user id stored in
                // AppPreferences, not one taken from the URI.
                String userId = AppPreferences.getUserId(getContext());
                cursor = new UserDao().queryUsersWithUser(db, strings, sort, userId);
                break;
            case 299:
                cursor = new UserDao().queryGroupUsersSorted(uri, strings, sort, db);
                break;
            case 400:
            case 401:
                // surveys (400) and surveys/global (401) return the same global survey set.
                cursor = new SurveyDao(db).queryGlobalSurveys(strings, sort);
                break;
            case 402:
                cursor = db.rawQuery("SELECT distinct " + joinColumns(strings) + " FROM " + "survey_questions" + " ORDER BY " + sort, null);
                break;
            case 403:
                String tableColumns = joinColumns(strings);
                sb = new StringBuilder();
                sb.append("SELECT distinct ");
                sb.append(tableColumns);
                sb.append(" FROM ");
                sb.append("survey_questions");
                sb.append(" WHERE ");
                sb.append("survey_questions");
                sb.append(".");
                sb.append("survey_id");
                sb.append(" = ? ORDER BY ");
                sb.append(sort);
                String[] stringArray = new String[1];
                // For survey_questions/survey/S9 the path segments are survey_questions, survey
                // and S9. Index 2 is therefore the survey id bound to the single placeholder.
                stringArray[0] = uri.getPathSegments().get(2);
                cursor = db.rawQuery(sb.toString(), stringArray);
                break;
            case 404:
                cursor = new SurveyDao(db).queryItemSurveys(uri, strings, sort);
                break;
            case 406:
                cursor = new SurveyDao(db).querySurvey(uri, strings);
                break;
            case 407:
                cursor = new SurveyDao(db).querySurveysByItem(uri, strings, sort);
                break;
            case 408:
                cursor = new SurveyDao(db).querySurveyReferences(strings);
                break;
            // The feed keeps an activity when its source user has is_complete 0 or its type is one
            // of the listed FeedType values. Types are compared by enum ordinal, so reordering
            // FeedType changes which stored rows match. Because the user join is LEFT OUTER, an
            // activity with no matching user has a null is_complete, which does not equal 0; it
            // passes only through the type list. Selection is not applied; sort is appended as
            // given.
            case 500:
                StringBuilder sb2 = new StringBuilder();
                sb2.append("SELECT distinct ");
                sb2.append(joinColumns(strings));
                sb2.append(" FROM ");
                sb2.append("activity");
                sb2.append(" LEFT OUTER JOIN ");
                sb2.append("user");
                sb2.append(" ON ");
                sb2.append("activity");
                sb2.append(".");
                sb2.append("source_user_id");
                sb2.append(" = ");
                sb2.append("user");
                sb2.append(".");
                sb2.append("user_id");
                sb2.append(" WHERE ");
                sb2.append("user");
                sb2.append(".");
                sb2.append("is_complete");
                sb2.append(" = 0 OR ");
                sb2.append("activity");
                sb2.append(".");
                sb2.append("type");
                sb2.append(" = ");
                sb2.append(FeedType.PROMOTED_POST.ordinal());
                sb2.append(" OR ");
                sb2.append("activity");
                sb2.append(".");
                sb2.append("type");
                sb2.append(" = ");
                sb2.append(FeedType.POLL.ordinal());
                sb2.append(" OR ");
                sb2.append("activity");
                sb2.append(".");
                sb2.append("type");
                sb2.append(" = ");
                sb2.append(FeedType.UPCOMING_SESSIONS.ordinal());
                sb2.append(" OR ");
                sb2.append("activity");
                sb2.append(".");
                sb2.append("type");
                sb2.append(" = ");
                sb2.append(FeedType.SURVEYS_TO_COMPLETE.ordinal());
                sb2.append(" OR ");
                sb2.append("activity");
                sb2.append(".");
                sb2.append("type");
                sb2.append(" = ");
                sb2.append(FeedType.RATINGS_TO_COMPLETE.ordinal());
                sb2.append(" OR ");
                sb2.append("activity");
                sb2.append(".");
                sb2.append("type");
                sb2.append(" = ");
                sb2.append(FeedType.SATISFACTION.ordinal());
                sb2.append(" OR ");
                sb2.append("activity");
                sb2.append(".");
                sb2.append("type");
                sb2.append(" = ");
                sb2.append(FeedType.REACT_VIEW.ordinal());
                sb2.append(" OR ");
                sb2.append("activity");
                sb2.append(".");
                sb2.append("type");
                sb2.append(" = ");
                sb2.append(FeedType.TARGETED_OFFER.ordinal());
                sb2.append(" order by ");
                sb2.append(sort);
                cursor = db.rawQuery(sb2.toString(), null);
                break;
            case 501:
                lastPathSegment = uri.getLastPathSegment();
                // Reads a single activity by the activity_id in the last path segment, joined to
                // its source user. No feed filter or sort applies, so the row comes back whatever
                // its type or user state.
                cursor = db.rawQuery("SELECT distinct " + joinColumns(strings) + " FROM activity" + " LEFT OUTER JOIN " + "user" + " ON " + "activity" + "." + "source_user_id" + " = " + "user" + "." + "user_id" + " where " + "activity_id" + " =?", new String[]{lastPathSegment});
                break;
            case 502:
                // selection is always scoped to grouping_id 0, caller arguments follow
                StringBuilder groupSelection = new StringBuilder();
                groupSelection.append("grouping_id");
                groupSelection.append(" = ?");
                if (selection != null) {
                    groupSelection.append(" AND (");
                    groupSelection.append(selection);
                    groupSelection.append(")");
                }
                String[] groupArgs;
                // Example: selection "type = ?" with {"3"} becomes "grouping_id = ? AND (type =
                // ?)" bound to {"0", "3"}. The parentheses keep an OR inside the caller's
                // selection from escaping the grouping filter.
                if (selectionArgs != null) {
                    groupArgs = new String[selectionArgs.length + 1];
                    groupArgs[0] = "0";
                    System.arraycopy(selectionArgs, 0, groupArgs, 1, selectionArgs.length);
                } else {
                    groupArgs = new String[]{"0"};
                }
                cursor = db.query(true, "activity_group", strings, groupSelection.toString(), groupArgs, null, null, sort, null);
                break;
            case 504:
                lastPathSegment = uri.getLastPathSegment();
                // Reads the activities of one group, with the group id from the last path segment.
                // They are joined to their source users and ordered by the caller's sort; the feed
                // type filter is not applied.
                cursor = db.rawQuery("SELECT distinct " + joinColumns(strings) + " FROM activity" + " LEFT OUTER JOIN " + "user" + " ON " + "activity" + "." + "source_user_id" + " = " + "user" + "." + "user_id" + " where " + "activity_group_id" + " = ? order by " + sort, new String[]{lastPathSegment});
                break;
            // Groups are inner-joined to their activities, so a group with no activity rows yields
            // nothing, and each row is left-joined to the activity's source user. The last path
            // segment of activity_group/user/{value} is bound to activity_group.grouping_id.
            case 506:
                tableColumns = joinColumns(strings);
                lastPathSegment = uri.getLastPathSegment();
                sb = new StringBuilder();
                sb.append("SELECT distinct ");
                sb.append(tableColumns);
                sb.append(" FROM ");
                sb.append("activity_group");
                sb.append(" INNER JOIN ");
                sb.append("activity");
                sb.append(" ON ");
                sb.append("activity_group");
                sb.append(".");
                sb.append("activity_group_id");
                sb.append(" = ");
                sb.append("activity");
                sb.append(".");
                sb.append("activity_group_id");
                sb.append(" LEFT OUTER JOIN ");
                sb.append("user");
                sb.append(" ON ");
                sb.append("activity");
                sb.append(".");
                sb.append("source_user_id");
                sb.append(" = ");
                sb.append("user");
                sb.append(".");
                sb.append("user_id");
                String preSql = sb.toString();
                if (org.apache.commons.lang3.StringUtils.isNotBlank("activity_group.grouping_id = ?")) {
                    sb = new StringBuilder();
                    sb.append(preSql);
                    sb.append(" WHERE ");
                    sb.append("activity_group.grouping_id = ?");
                    preSql = sb.toString();
                }
                if (org.apache.commons.lang3.StringUtils.isNotBlank(sort)) {
                    sb = new StringBuilder();
                    sb.append(preSql);
                    sb.append(" ORDER BY ");
                    sb.append(sort);
                    preSql = sb.toString();
                }
                // Only one argument is bound, filling the grouping_id placeholder. Caller
                // selection and selectionArgs are ignored.
                cursor = db.rawQuery(preSql, new String[]{lastPathSegment});
                break;
            // Counts activity rows under the same user and type condition as code 500. Here the
            // condition is wrapped in parentheses so an appended AND selection restricts every
            // alternative; without them AND would bind tighter than OR and apply only to the last
            // type test. queryActivityFeed repeats this type list, so its rows and this count
            // agree only while both lists stay the same.
            case 507:
                sb = new StringBuilder();
                sb.append("SELECT distinct count(");
                sb.append("*");
                sb.append(") from ");
                sb.append("activity");
                sb.append(" LEFT OUTER JOIN ");
                sb.append("user");
                sb.append(" ON ");
                sb.append("activity");
                sb.append(".");
                sb.append("source_user_id");
                sb.append(" = ");
                sb.append("user");
                sb.append(".");
                sb.append("user_id");
                sb.append(" WHERE (");
                sb.append("user");
                sb.append(".");
                sb.append("is_complete");
                sb.append(" = 0 OR ");
                sb.append("activity");
                sb.append(".");
                sb.append("type");
                sb.append(" = ");
                sb.append(FeedType.PROMOTED_POST.ordinal());
                sb.append(" OR ");
                sb.append("activity");
                sb.append(".");
                sb.append("type");
                sb.append(" = ");
                sb.append(FeedType.POLL.ordinal());
                sb.append(" OR ");
                sb.append("activity");
                sb.append(".");
                sb.append("type");
                sb.append(" = ");
                sb.append(FeedType.UPCOMING_SESSIONS.ordinal());
                sb.append(" OR ");
                sb.append("activity");
                sb.append(".");
                sb.append("type");
                sb.append(" = ");
                sb.append(FeedType.SURVEYS_TO_COMPLETE.ordinal());
                sb.append(" OR ");
                sb.append("activity");
                sb.append(".");
                sb.append("type");
                sb.append(" = ");
                sb.append(FeedType.RATINGS_TO_COMPLETE.ordinal());
                sb.append(" OR ");
                sb.append("activity");
                sb.append(".");
                sb.append("type");
                sb.append(" = ");
                sb.append(FeedType.SATISFACTION.ordinal());
                sb.append(" OR ");
                sb.append("activity");
                sb.append(".");
                sb.append("type");
                sb.append(" = ");
                sb.append(FeedType.REACT_VIEW.ordinal());
                sb.append(" OR ");
                sb.append("activity");
                sb.append(".");
                sb.append("type");
                sb.append(" = ");
                sb.append(FeedType.TARGETED_OFFER.ordinal());
                sb.append(")");
                preSql = sb.toString();
                // Selection and sort are added only when they are not blank. selectionArgs are
                // always bound, so they must match the placeholders of whatever selection is
                // actually appended.
                if (org.apache.commons.lang3.StringUtils.isNotBlank(selection)) {
                    sb = new StringBuilder();
                    sb.append(preSql);
                    sb.append(" AND ");
                    sb.append(selection);
                    preSql = sb.toString();
                }
                if (org.apache.commons.lang3.StringUtils.isNotBlank(sort)) {
                    sb = new StringBuilder();
                    sb.append(preSql);
                    sb.append(" order by ");
                    sb.append(sort);
                    preSql = sb.toString();
                }
                cursor = db.rawQuery(preSql, selectionArgs);
                break;
            case 508:
                // new_activity (508) delegates to the public queryActivityFeed, which adds the
                // activity_group join and passes selection, arguments and sort through.
                cursor = queryActivityFeed(db, strings, selection, selectionArgs, sort);
                break;
            case 509:
                lastPathSegment = uri.getLastPathSegment();
                // Counts activity groups whose grouping_id equals the last path segment. For
                // activity_feed_with_grouping_id_item_count/0, that is the number of groups the
                // activity_group query (code 502) returns with no extra selection.
                String query = "SELECT distinct count(*) FROM activity_group WHERE " + "grouping_id = ?";
                cursor = db.rawQuery(query, new String[]{lastPathSegment});
                break;
            case 600:
                // Reads all showups here, those of one user in 601, and in 602 (showup/item/{id})
                // those whose session_id equals the path id. Each orders by the caller's sort.
                cursor = db.rawQuery("SELECT distinct " + joinColumns(strings) + " FROM showups order by " + sort, null);
                break;
            case 601:
                lastPathSegment = uri.getLastPathSegment();
                cursor = db.rawQuery("SELECT distinct " + joinColumns(strings) + " FROM showups WHERE " + "user_id" + " = ? order by " + sort, new String[]{lastPathSegment});
                break;
            case 602:
                lastPathSegment = uri.getLastPathSegment();
                cursor = db.rawQuery("SELECT distinct " + joinColumns(strings) + " FROM showups WHERE " + "session_id" + " = ? order by " + sort, new String[]{lastPathSegment});
                break;
            case 800:
                // search_suggest_query returns null before the notification step, so callers of
                // this path must handle a null cursor.
                return null;
            case 803:
                // Single quotes are doubled and a star appended, so the term o'neil becomes
                // o''neil* and is bound as the MATCH argument for a prefix match on
                // gloab_search_body. Rows come from global_search_table left-joined to user and
                // items, made distinct and ordered by the caller's sort.
                String query2 = uri.getLastPathSegment().replaceAll("'", "''");
                SQLiteQueryBuilder sb3 = new SQLiteQueryBuilder();
                sb3.setTables("global_search_table LEFT  JOIN user ON global_search_table.global_search_user_id = user.user_id LEFT  JOIN items ON items.id = global_search_item_id");
                sb3.setDistinct(true);
                cursor = sb3.query(db, strings, "gloab_search_body MATCH ? ", new String[]{query2 + "*"}, null, null, sort);
                break;
            case 1000:
                cursor = new LeadDao().queryLeads(strings, sort, selection, db);
                break;
            case 1001:
                cursor = new LeadDao().queryLeadsById(uri, strings, sort, db);
                break;
            case 1002:
                cursor = new LeadDao().queryLeadsByTempId(uri, strings, sort, db);
                break;
            case 1003:
                cursor = new LeadDao().querySyncableLeads(getContext(), strings, sort, db);
                break;
            case 1102:
                // Reads relationships whose source_item_id is the last path segment, joined to
                // items on target_item_id. Each row pairs a relationship with its target item.
                String keys = joinColumns(strings);
                String value = "source_item_id = ?";
                cursor = db.rawQuery("Select distinct " + keys + " from " + "item_relationship" + " INNER JOIN " + "items" + " ON " + "item_relationship" + "." + "target_item_id" + " = " + "items" + "." + "id" + " where " + value, new String[]{uri.getLastPathSegment()});
                break;
            case 1103:
                String keys2 = joinColumns(strings);
                String itemId = uri.getLastPathSegment();
                // Example: item_relationship/target/42?TYPE=2 gives "target_item_id = ? and
                // item_relationship_type = ?" with {"42", "2"}. Without a non-blank TYPE, only the
                // item id is bound. Rows are joined to the source items.
                String type2 = uri.getQueryParameter("TYPE");
                String keyvalue = "target_item_id = ?";
                String[] relationshipArgs = new String[]{itemId};
                if (org.apache.commons.lang3.StringUtils.isNotBlank(type2)) {
                    keyvalue = keyvalue + "  and  " + "item_relationship_type" + " = ?";
                    relationshipArgs = new String[]{itemId, type2};
                }
                cursor = db.rawQuery("Select distinct " + keys2 + " from " + "item_relationship" + " INNER JOIN " + "items" + " ON " + "item_relationship" + "." + "source_item_id" + " = " + "items" + "." + "id" + " where " + keyvalue, relationshipArgs);
                break;
            case 1202:
                lastPathSegment = uri.getLastPathSegment();
                // Reads the files attached to the item named in the path, ordered by
                // item_file_display_order ascending. The caller's sort is not used.
                query = "Select distinct " + joinColumns(strings) + " from " + "item_file" + " where " + "item_file_item_id" + " = ? order by " + "item_file_display_order" + " ASC ";
                cursor = db.rawQuery(query, new String[]{lastPathSegment});
                break;
            case 1203:
                cursor = db.query("item_file", strings, "item_file_download_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
                break;
            case 1204:
                // Selects item files with no download id whose item_file_is_downloaded is 0. The
                // file table has the same pair of lookups under codes 1303 and 1304.
                cursor = db.query("item_file", strings, "item_file_download_id is null AND item_file_is_downloaded =0 ", null, null, null, null);
                break;
            case 1301:
                cursor = db.query("file", strings, "file_id= ?", new String[]{uri.getLastPathSegment()}, null, null, null);
                break;
            case 1302:
                lastPathSegment = uri.getLastPathSegment();
                String tableColumns2 = joinColumns(strings);
                Cursor listCursor = db.query("list", new String[]{"sort"}, "list_id = ?", new String[]{lastPathSegment}, null, null, null);
                // the list's stored sort order decides the file ordering
                int sortOrder = listCursor != null && listCursor.moveToFirst()
                        ? listCursor.getInt(0)
                        : SortOrder.ALPHABETICAL.ordinal();
                // The list cursor is closed before the file query runs; only its sort value is
                // kept.
                if (listCursor != null) {
                    listCursor.close();
                }
                // FileTable.getSortOrder turns the ordinal chosen above into ORDER BY text.
                // Example: for list L1 with a stored sort of 2, the files of L1 are ordered by
                // getSortOrder(2), and the list id is bound to file_list_id.
                query2 = "Select distinct " + tableColumns2 + " from " + "file" + " where " + "file_list_id" + " = ? order by " + FileTable.getSortOrder(sortOrder);
                cursor = db.rawQuery(query2, new String[]{lastPathSegment});
                break;
            case 1303:
                cursor = db.query("file", strings, "file_download_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
                break;
            case 1304:
                cursor = db.query("file", strings, "file_download_id is null AND file_is_downloaded =0 ", null, null, null, null);
                break;
            case 1400:
                // The booth codes go to BoothDao: one booth by id, booths on a level, all booths,
                // the booth of an item, and a search. The path value is read there from the URI.
                cursor = new BoothDao().queryBoothById(uri, strings, db);
                break;
            case 1401:
                cursor = new BoothDao().queryBoothsByLevel(uri, strings, sort, db);
                break;
            case 1402:
                cursor = new BoothDao().queryBooths(strings, sort, db);
                break;
            case 1404:
                cursor = new BoothDao().queryBoothByItemId(uri, strings, db);
                break;
            case 1405:
                cursor = new BoothDao().queryBoothSearch(uri, strings, sort, db);
                break;
            case 1500:
                lastPathSegment = uri.getLastPathSegment();
                // Poll SQL comes from the PollTable builders using the joined projection. The
                // by-id and by-item lookups bind the last path segment, while poll/global binds
                // nothing.
                cursor = db.rawQuery(PollTable.buildPollByIdQuery(joinColumns(strings)), new String[]{lastPathSegment});
                break;
            case 1501:
                lastPathSegment = uri.getLastPathSegment();
                cursor = db.rawQuery(PollTable.buildItemPollsQuery(joinColumns(strings)), new String[]{lastPathSegment});
                break;
            case 1502:
                cursor = db.rawQuery(PollTable.buildUnassignedPollsQuery(joinColumns(strings)), null);
                break;
            case 1600:
                lastPathSegment = uri.getLastPathSegment();
                // hashtag/search/{prefix} passes the path value to HashtagTable.buildPrefixQuery
                // and binds no arguments.
                cursor = db.rawQuery(HashtagTable.buildPrefixQuery(joinColumns(strings), lastPathSegment), null);
                break;
            case 1601:
                lastPathSegment = uri.getLastPathSegment();
                // hashtag/{name} binds the name to the exact-match query. The bare hashtag path
                // returns every distinct hashtag row.
                cursor = uri.getPathSegments().size() > 1 ? db.rawQuery(HashtagTable.buildExactQuery(joinColumns(strings)), new String[]{lastPathSegment})
                        : db.rawQuery("SELECT distinct " + joinColumns(strings) + " FROM hashtag", null);
                break;
            case 1700:
                String majorId = uri.getQueryParameter("beaconMessageMajorId");
                String minorId = uri.getQueryParameter("beaconMessageMinorId");
                String beaconId = uri.getQueryParameter("beaconMessageUUId");
                String startTime = uri.getQueryParameter("beaconMessageStartTime");
                String endTime = uri.getQueryParameter("beaconMessageEndTime");
                String groupby = null;
                String[] beaconArgs = selectionArgs;
                StringBuilder selectionString = new StringBuilder();
                // The beacon filter applies only when the UUID, major and minor parameters are all
                // non-blank, and it also requires has_seen 0. Start and end times narrow it
                // further only when both are given. Example: all three ids plus both times bind
                // {major, minor, uuid, "0", start, end}. With any id blank the selection stays
                // empty, and no WHERE clause is added.
                if (org.apache.commons.lang3.StringUtils.isNotBlank(beaconId) && org.apache.commons.lang3.StringUtils.isNotBlank(majorId) && org.apache.commons.lang3.StringUtils.isNotBlank(minorId)) {
                    selectionString.append("beacon_messages.major_id = ?  AND beacon_messages.minor_id = ? AND beacon_messages.beacon_id = ? AND beacon_messages.has_seen = ? ");
                    beaconArgs = new String[]{majorId, minorId, beaconId, "0"};
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(startTime) && org.apache.commons.lang3.StringUtils.isNotBlank(endTime)) {
                        selectionString.append(" AND beacon_messages.start_time = ?  AND beacon_messages.end_time = ? ");
                        beaconArgs = new String[]{majorId, minorId, beaconId, "0", startTime, endTime};
                    }
                }
                cursor = db.query(true, "beacon_messages", strings, selectionString.toString(), beaconArgs, groupby, null, sort, null);
                break;
            case 1701:
                tableColumns2 = joinColumns(strings);
                lastPathSegment = uri.getLastPathSegment();
                // These three read by beacon_message_id (1701), by beacon_id (1702) or all rows
                // (1703). The first two append the caller's sort; the last neither sorts nor
                // filters.
                cursor = db.rawQuery("SELECT distinct " + tableColumns2 + " FROM " + "beacon_messages" + " WHERE " + "beacon_messages.beacon_message_id" + " = ? ORDER BY " + sort, new String[]{lastPathSegment});
                break;
            case 1702:
                tableColumns2 = joinColumns(strings);
                lastPathSegment = uri.getLastPathSegment();
                cursor = db.rawQuery("SELECT distinct " + tableColumns2 + " FROM " + "beacon_messages" + " WHERE " + "beacon_messages.beacon_id" + " = ? ORDER BY " + sort, new String[]{lastPathSegment});
                break;
            case 1703:
                cursor = db.rawQuery("SELECT distinct " + joinColumns(strings) + " FROM " + "beacon_messages", null);
                break;
            case 1800:
                // badge/{id} (1800) and badge (1801) both pass selection, arguments and sort on to
                // BadgeQuery.
                cursor = new BadgeQuery().queryBadge(uri, strings, selection, selectionArgs, sort, db);
                break;
            case 1801:
                cursor = new BadgeQuery().queryBadges(uri, strings, selection, selectionArgs, sort, db);
                break;
            case 1901:
                cursor = new RoomDao().queryRoom(uri, strings, sort, db);
                break;
            case 1902:
                cursor = new RoomDao().queryJoinedRooms(strings, sort, db);
                break;
            case 1903:
                cursor = new RoomDao().queryRoomUsers(uri, strings, sort, db);
                break;
            case 1905:
                cursor = new RoomDao().queryRoomsByType(uri, strings, sort, db);
                break;
            case 1906:
                cursor = new RoomDao().queryRoomMessages(uri, db, strings);
                break;
            case 1908:
                cursor = new RoomDao().queryTopicRooms(db, strings);
                break;
            case 1951:
                cursor = new MessageDao().queryMessages(uri, strings, sort, db);
                break;
            case 1952:
                // message/search (1952) and message/channel (1955) use the same DAO method, told
                // apart only by the last argument: 0 here and 1 there.
                cursor = new MessageDao().queryRoomMessages(uri, strings, sort, db, 0);
                break;
            case 1954:
                cursor = new MessageDao().queryMessagesBeforeBlock(uri, strings, db);
                break;
            case 1955:
                cursor = new MessageDao().queryRoomMessages(uri, strings, sort, db, 1);
                break;
            case 1956:
                cursor = new ChannelBlockedUserDao().queryChannelBlockedUsers(strings, db);
                break;
            case 1958:
                cursor = new RoomDao().querySessionChannel(uri, strings, db);
                break;
            case 1959:
                // Returns every session channel, with no selection or sort.
                cursor = db.query("session_channel", strings, null, null, null, null, null, null);
                break;
            case 2002:
                cursor = new PhotoFeedDao().queryPhotoFeed(strings, sort, db);
                break;
            case 2500:
                // The exhibitor codes are thin wrappers: caller selection, arguments and sort go
                // straight to items, the filter helper, or one of two joins. The filter_reference
                // left join keeps items with no filter (null filter columns) and repeats an item
                // once per matching filter; the last code joins items to their list.
                cursor = db.query("items", strings, selection, selectionArgs, null, null, sort);
                break;
            case 2501:
                cursor = FilterQueries.queryItemFilters(db, strings, selection, selectionArgs, sort);
                break;
            case 2502:
                cursor = db.query("items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id", strings, selection, selectionArgs, null, null, sort);
                break;
            case 2503:
                cursor = db.query("items LEFT OUTER JOIN list ON items.list_id = list.list_id", strings, selection, selectionArgs, null, null, sort);
                break;
            case 9999:
                // react_query_local hands every argument, including the URI, to ReactDao.
                cursor = new ReactDao().runReactQuery(db, uri, strings, selection, selectionArgs, sort);
                break;
            default:
                Logger.error("Unsupported uri: " + uri);
                throw new IllegalArgumentException("unsupported uri: " + uri);
        }
        if (null != cursor) {
            // Each non-null cursor is registered for change notification on the request URI. This
            // is how observers of that URI learn of the notifyChange calls made by the write
            // methods.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Updates rows for a matched code and returns the count from db.update. Most codes pass
     * selection and selectionArgs through unchanged and send no notification. Item ratings (107),
     * surveys/{id} (406), notifications (127, 129), the lead codes and update_completed_surveys
     * (410) notify a table URI. An unmatched URI is logged and throws
     * UnsupportedOperationException.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        initUriMatcher();
        SQLiteDatabase db = DatabaseHelper.getInstance(getContext()).getWritableDb();
        switch (uriMatcher.match(uri)) {
            case 107:
                // selectionArgs are not bound here, nor for surveys/{id} (406), so a ? in the
                // selection is not filled from selectionArgs.
                int count = db.update("item_ratings", values, selection, null);
                getContext().getContentResolver().notifyChange(ItemRatingsTable.contentUri, null);
                return count;
            case 119:
                return db.update("filter", values, selection, selectionArgs);
            case 200:
                return db.update("user", values, selection, selectionArgs);
            case 127:
            case 129:
                count = db.update("notifications", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(NotificationTable.contentUri, null);
                return count;
            case 406:
                count = db.update("surveys", values, selection, null);
                getContext().getContentResolver().notifyChange(SurveysTable.contentUri, null);
                return count;
            case 408:
                return db.update("survey_reference", values, selection, selectionArgs);
            case 410:
                // The DAO receives only the URI. This code returns -1 rather than a row count, and
                // values, selection and arguments do not reach the update.
                new SurveyDao(db).updateSurveyReferences(uri);
                getContext().getContentResolver().notifyChange(SurveysTable.contentUri, null);
                return -1;
            case 1000:
            case 1001:
            case 1002:
                // All three lead codes update by the caller's selection, not by the id in the
                // path, and then notify LeadTable.contentUri.
                count = db.update("lead", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(LeadTable.contentUri, null);
                return count;
            case 1200:
                return db.update("item_file", values, selection, selectionArgs);
            case 1300:
                return db.update("file", values, selection, selectionArgs);
            case 1704:
                return db.update("beacon_messages", values, selection, selectionArgs);
            case 1901:
                return db.update("room", values, selection, selectionArgs);
            // room_user/room_id (1903) and room_user/user_id (1904) update the same way, as do
            // room/{id} (1901) and room/update_count (1907). Their path values are not read, so
            // the caller's selection must name the rows.
            case 1903:
                return db.update("room_user", values, selection, selectionArgs);
            case 1904:
                return db.update("room_user", values, selection, selectionArgs);
            case 1907:
                return db.update("room", values, selection, selectionArgs);
            case 1951:
                return db.update("message", values, selection, selectionArgs);
            default:
                Logger.error("Unknown uri: " + uri);
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Builds the main activity feed for the new_activity code, or for any caller holding a
     * database. Activities are left-joined to their source user and their activity group, then
     * filtered by the same user-or-type condition as code 500. The condition sits in parentheses
     * so a non-blank selection is ANDed with all of it. A blank selection or sort (null, empty or
     * whitespace) is left out, and selectionArgs bind the placeholders the selection adds.
     * Example: selection "activity_group.grouping_id = ?" with {"0"} keeps only feed rows from
     * grouping 0.
     */
    public static Cursor queryActivityFeed(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT distinct ");
        sb.append(joinColumns(projection));
        sb.append(" FROM ");
        sb.append("activity");
        sb.append(" LEFT OUTER JOIN ");
        sb.append("user");
        sb.append(" ON ");
        sb.append("activity");
        sb.append(".");
        sb.append("source_user_id");
        sb.append(" = ");
        sb.append("user");
        sb.append(".");
        sb.append("user_id");
        sb.append(" LEFT OUTER JOIN ");
        sb.append("activity_group");
        sb.append(" ON ");
        sb.append("activity");
        sb.append(".");
        sb.append("activity_group_id");
        sb.append(" = ");
        sb.append("activity_group");
        sb.append(".");
        sb.append("activity_group_id");
        sb.append(" WHERE (");
        sb.append("user");
        sb.append(".");
        sb.append("is_complete");
        sb.append(" = 0 OR ");
        sb.append("activity");
        sb.append(".");
        sb.append("type");
        sb.append(" = ");
        sb.append(FeedType.PROMOTED_POST.ordinal());
        sb.append(" OR ");
        sb.append("activity");
        sb.append(".");
        sb.append("type");
        sb.append(" = ");
        sb.append(FeedType.POLL.ordinal());
        sb.append(" OR ");
        sb.append("activity");
        sb.append(".");
        sb.append("type");
        sb.append(" = ");
        sb.append(FeedType.UPCOMING_SESSIONS.ordinal());
        sb.append(" OR ");
        sb.append("activity");
        sb.append(".");
        sb.append("type");
        sb.append(" = ");
        sb.append(FeedType.SURVEYS_TO_COMPLETE.ordinal());
        sb.append(" OR ");
        sb.append("activity");
        sb.append(".");
        sb.append("type");
        sb.append(" = ");
        sb.append(FeedType.RATINGS_TO_COMPLETE.ordinal());
        sb.append(" OR ");
        sb.append("activity");
        sb.append(".");
        sb.append("type");
        sb.append(" = ");
        sb.append(FeedType.SATISFACTION.ordinal());
        sb.append(" OR ");
        sb.append("activity");
        sb.append(".");
        sb.append("type");
        sb.append(" = ");
        sb.append(FeedType.REACT_VIEW.ordinal());
        sb.append(" OR ");
        sb.append("activity");
        sb.append(".");
        sb.append("type");
        sb.append(" = ");
        sb.append(FeedType.TARGETED_OFFER.ordinal());
        sb.append(")");
        String rawSql = sb.toString();
        if (org.apache.commons.lang3.StringUtils.isNotBlank(selection)) {
            sb = new StringBuilder();
            sb.append(rawSql);
            sb.append(" AND ");
            sb.append(selection);
            rawSql = sb.toString();
        }
        if (org.apache.commons.lang3.StringUtils.isNotBlank(sortOrder)) {
            sb = new StringBuilder();
            sb.append(rawSql);
            sb.append(" order by ");
            sb.append(sortOrder);
            rawSql = sb.toString();
        }
        return db.rawQuery(rawSql, selectionArgs);
    }

    /**
     * Joins the projection with commas, adding no spaces or quoting, so {"activity.type",
     * "user.user_id"} becomes "activity.type,user.user_id". An empty array yields an empty string,
     * leaving the SQL with no column list. A null array throws NullPointerException when its
     * length is read.
     */
    private static String joinColumns(String[] columns) {
        StringBuilder sb = new StringBuilder();
        int length = columns.length;
        for (int i = 0; i < length; i++) {
            String column = columns[i];
            sb.append(column);
            if (i < length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Called at the top of every CRUD method and getType. authority is per instance while
     * uriMatcher is static, so each new provider instance rebuilds the shared matcher once, on its
     * first call; later calls see both set and skip the work. The authority comes from the
     * application's provider_authority string.
     */
    protected void initUriMatcher() {
        if (authority == null || uriMatcher == null) {
            authority = WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority);
            uriMatcher = buildUriMatcher(authority);
        }
    }

    /**
     * Looks up the stored shown_on_default_activity_feed for the row matching both the incoming
     * activity_id and activity_group_id. DatabaseUtils.appendValueToSql writes the two values into
     * the SQL as literals, quoting and escaping strings. The first row's flag is read through
     * isShownOnFeed; no row, an SQL error (logged) or a missing key yields false. Example: values
     * without activity_group_id append NULL, and "activity_group_id = NULL" matches no row, so the
     * result is false.
     */
    private boolean computeShownOnFeed(SQLiteDatabase db, ContentValues values) {
        net.sqlcipher.Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT ");
            query.append("activity");
            query.append(".");
            query.append("shown_on_default_activity_feed");
            query.append(" FROM ");
            query.append("activity");
            query.append(" WHERE ");
            query.append("activity");
            query.append(".");
            query.append("activity_id");
            query.append(" = ");
            DatabaseUtils.appendValueToSql(query, values.get("activity_id"));
            query.append(" AND ");
            query.append("activity");
            query.append(".");
            query.append("activity_group_id");
            query.append(" = ");
            DatabaseUtils.appendValueToSql(query, values.get("activity_group_id"));

            cursor = db.rawQuery(query.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues temp = new ContentValues();
                // cursorRowToContentValues copies the stored row into a fresh ContentValues.
                // isShownOnFeed can then read the stored flag with the same rules it applies to
                // incoming values.
                DatabaseUtils.cursorRowToContentValues(cursor, temp);
                return isShownOnFeed(temp);
            }
        } catch (SQLException e) {
            Logger.error("Exception when getting 'showOnFeed' value: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * A missing or null value, false and 0 count as not shown; true or any other integer counts as
     * shown (Activity2 puts a boolean, a stored row reads back as a number).
     */
    private boolean isShownOnFeed(ContentValues values) {
        Boolean shownOnFeed = values.getAsBoolean("shown_on_default_activity_feed");
        return shownOnFeed != null && shownOnFeed;
    }

    // keeps the stored feed flag when the incoming values do not set it
    private void shownOnFeedValue(SQLiteDatabase db, ContentValues values) {
        // An incoming true is kept as is. A missing, null or false flag is replaced by the stored
        // row's flag, so an explicit false does not clear a stored true, and with no stored row
        // the flag is written as false.
        if (!isShownOnFeed(values)) {
            values.put("shown_on_default_activity_feed", computeShownOnFeed(db, values));
        }
    }

    /**
     * Shared by all instances of the provider and built by initUriMatcher. Code outside the class
     * reaches it only through the CRUD methods and getType.
     */
    private static UriMatcher uriMatcher;
    /**
     * Set from resources together with uriMatcher; while it is null, the matcher is rebuilt.
     */
    private String authority;

    private static UriMatcher buildUriMatcher(String authority) {
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "item/agenda/days/ids/*", 150);
        uriMatcher.addURI(authority, "item/agenda/days/*", 123);
        uriMatcher.addURI(authority, "item/agenda/filter/*", 124);
        uriMatcher.addURI(authority, "item/agenda/ids/days", 147);
        uriMatcher.addURI(authority, "item/agenda/parent_id/*", 146);
        uriMatcher.addURI(authority, "item/agenda/booth/*", 151);
        uriMatcher.addURI(authority, "item/agenda/*", 110);
        uriMatcher.addURI(authority, "item/exhibitor/booth/*", 152);
        uriMatcher.addURI(authority, "item/favorites/item_timing", 116);
        uriMatcher.addURI(authority, "item/list/*", 100);
        uriMatcher.addURI(authority, "item/complete/*", 115);
        uriMatcher.addURI(authority, "item/listtype/*", 130);
        uriMatcher.addURI(authority, "item/ids/*", 131);
        uriMatcher.addURI(authority, "item/agenda/ids/*", 132);
        uriMatcher.addURI(authority, "item/agenda/*", 110);
        uriMatcher.addURI(authority, "item/list/*/search/*", 103);
        uriMatcher.addURI(authority, "item/exhibitor/*", 142);
        uriMatcher.addURI(authority, "exhibitor", 2500);
        uriMatcher.addURI(authority, "exhibitor/filter_group", 2501);
        uriMatcher.addURI(authority, "exhibitor/filter_group/filtered", 2502);
        uriMatcher.addURI(authority, "exhibitor/booth", 2503);
        // The bare item path and item/{id} both resolve to 101. Inserts on either return a URI
        // built from the id in values, while delete and query read the last path segment.
        uriMatcher.addURI(authority, "item", 101);
        uriMatcher.addURI(authority, "item/filter/*", 135);
        uriMatcher.addURI(authority, "item/micro_sessions/list/*", 143);
        uriMatcher.addURI(authority, "item/micro_sessions/ids/*", 145);
        uriMatcher.addURI(authority, "item/has_micro_sessions/*", 144);
        uriMatcher.addURI(authority, "item/has_micro_sessions", 149);
        uriMatcher.addURI(authority, "item/filter/*/search/*", 136);
        uriMatcher.addURI(authority, "item/*", 101);
        uriMatcher.addURI(authority, "list/subject/*/search/*", 106);
        uriMatcher.addURI(authority, "list/subject/*", 105);
        uriMatcher.addURI(authority, "list/listtype/*", 138);
        uriMatcher.addURI(authority, "list/*", 118);
        uriMatcher.addURI(authority, "list", 102);
        uriMatcher.addURI(authority, "user/mention", 266);
        uriMatcher.addURI(authority, "user/ids/*", 261);
        uriMatcher.addURI(authority, "user/search/*", 201);
        uriMatcher.addURI(authority, "user/group/*", 205);
        uriMatcher.addURI(authority, "user/ids/*/search/*", 211);
        uriMatcher.addURI(authority, "item/ids/*/search/*", 206);
        uriMatcher.addURI(authority, "user/followed_by", 208);
        uriMatcher.addURI(authority, "user/followed_by/*", 209);
        uriMatcher.addURI(authority, "user/following/*", 210);
        // Added after every literal user/... path so that those keep their own codes.
        uriMatcher.addURI(authority, "user/*", 202);
        uriMatcher.addURI(authority, "user", 200);
        uriMatcher.addURI(authority, "user_sync", 264);
        uriMatcher.addURI(authority, "leaderboard/group/*", 299);
        uriMatcher.addURI(authority, "leaderboard", 298);
        uriMatcher.addURI(authority, "activity_group/user/*", 506);
        uriMatcher.addURI(authority, "activity_group/*", 503);
        uriMatcher.addURI(authority, "activity_group", 502);
        uriMatcher.addURI(authority, "activity/activity_group/*", 504);
        uriMatcher.addURI(authority, "activity/*", 501);
        uriMatcher.addURI(authority, "activity", 500);
        uriMatcher.addURI(authority, "new_activity", 508);
        uriMatcher.addURI(authority, "activity_feed_item_count", 507);
        uriMatcher.addURI(authority, "activity_feed_with_grouping_id_item_count/*", 509);
        uriMatcher.addURI(authority, "group", 203);
        uriMatcher.addURI(authority, "group/not_hardcoded", 260);
        uriMatcher.addURI(authority, "group/no_your_matches", 262);
        uriMatcher.addURI(authority, "group/user/*", 280);
        uriMatcher.addURI(authority, "user_exhibitor_mapping", 281);
        uriMatcher.addURI(authority, "user_exhibitor_mapping/item/*/users", 282);
        uriMatcher.addURI(authority, "user_exhibitor_mapping/item/*/user_ids", 283);
        uriMatcher.addURI(authority, "group/*", 263);
        uriMatcher.addURI(authority, "user_group", 204);
        uriMatcher.addURI(authority, "search_suggest_query", 800);
        uriMatcher.addURI(authority, "item_ratings/item/*", 113);
        uriMatcher.addURI(authority, "item_ratings/*", 139);
        uriMatcher.addURI(authority, "item_ratings", 107);
        uriMatcher.addURI(authority, "survey_reference/survey_id/*", 409);
        uriMatcher.addURI(authority, "survey_reference/mapping_id/*", 412);
        uriMatcher.addURI(authority, "survey_reference", 408);
        uriMatcher.addURI(authority, "surveys/global", 401);
        uriMatcher.addURI(authority, "surveys/item/*/ids/*", 407);
        uriMatcher.addURI(authority, "surveys/*", 406);
        uriMatcher.addURI(authority, "surveys/item/*", 404);
        uriMatcher.addURI(authority, "surveys", 400);
        uriMatcher.addURI(authority, "survey_questions/survey/*", 403);
        uriMatcher.addURI(authority, "survey_questions", 402);
        uriMatcher.addURI(authority, "survey_questions/update_completed_surveys", 410);
        uriMatcher.addURI(authority, "survey_questions/*", 405);
        uriMatcher.addURI(authority, "survey_list_mapping", 411);
        uriMatcher.addURI(authority, "survey_list_mapping/mapping_id/*", 413);
        // event_changed is the path of ProviderUris.eventChangedUri. A delete on it calls
        // disableMemoryWipe instead of removing rows.
        uriMatcher.addURI(authority, "event_changed", 801);
        uriMatcher.addURI(authority, "lead/temp/*", 1002);
        uriMatcher.addURI(authority, "lead/all_expect_unsynced", 1003);
        uriMatcher.addURI(authority, "lead/*", 1001);
        uriMatcher.addURI(authority, "filter/list/*", 120);
        uriMatcher.addURI(authority, "filter/item/*", 140);
        uriMatcher.addURI(authority, "filter/filter_group/*", 148);
        uriMatcher.addURI(authority, "exhibitor_portal_mapping", 141);
        uriMatcher.addURI(authority, "filter_reference/list/*", 125);
        uriMatcher.addURI(authority, "filter_reference", 121);
        uriMatcher.addURI(authority, "filter/filter_item_count/*", 134);
        uriMatcher.addURI(authority, "filter/filter_item_count/*/search/*", 137);
        uriMatcher.addURI(authority, "filter/*", 119);
        uriMatcher.addURI(authority, "lead", 1000);
        uriMatcher.addURI(authority, "notification/count", 128);
        uriMatcher.addURI(authority, "notification/*", 129);
        uriMatcher.addURI(authority, "notification", 127);
        uriMatcher.addURI(authority, "item_relationship/source/*", 1102);
        uriMatcher.addURI(authority, "item_relationship/target/*", 1103);
        uriMatcher.addURI(authority, "item_relationship", 1100);
        uriMatcher.addURI(authority, "item_relationship/*", 1101);
        uriMatcher.addURI(authority, "showup/item/*", 602);
        uriMatcher.addURI(authority, "showup/user/*", 601);
        uriMatcher.addURI(authority, "showup", 600);
        uriMatcher.addURI(authority, "item_file/item/*", 1202);
        uriMatcher.addURI(authority, "item_file/download/*", 1203);
        uriMatcher.addURI(authority, "item_file/notdownload/all", 1204);
        uriMatcher.addURI(authority, "item_file/*", 1201);
        uriMatcher.addURI(authority, "item_file", 1200);
        uriMatcher.addURI(authority, "file/list/*", 1302);
        uriMatcher.addURI(authority, "file/download/*", 1303);
        uriMatcher.addURI(authority, "file/notdownload/all", 1304);
        uriMatcher.addURI(authority, "file/*", 1301);
        uriMatcher.addURI(authority, "file", 1300);
        uriMatcher.addURI(authority, "booth/all", 1402);
        uriMatcher.addURI(authority, "booth/level/*", 1401);
        uriMatcher.addURI(authority, "booth/search/*", 1405);
        uriMatcher.addURI(authority, "booth/item/*", 1404);
        uriMatcher.addURI(authority, "booth/*", 1400);
        uriMatcher.addURI(authority, "poll/item/*", 1501);
        uriMatcher.addURI(authority, "poll/global", 1502);
        uriMatcher.addURI(authority, "poll/*", 1500);
        uriMatcher.addURI(authority, "poll", 1503);
        uriMatcher.addURI(authority, "hashtag/search/*", 1600);
        // The bare "hashtag" path and "hashtag/{name}" both map to code 1601. The delete and the
        // exact-match query take the name from "hashtag/{name}"; on the bare path the delete uses
        // the selection and the query lists every hashtag.
        uriMatcher.addURI(authority, "hashtag", 1601);
        uriMatcher.addURI(authority, "hashtag/*", 1601);
        uriMatcher.addURI(authority, "beacon_messages/update_beacons", 1704);
        uriMatcher.addURI(authority, "beacon_messages/beacon_id/*", 1702);
        uriMatcher.addURI(authority, "beacon_messages/beacon_id", 1703);
        uriMatcher.addURI(authority, "beacon_messages/*", 1701);
        uriMatcher.addURI(authority, "beacon_messages", 1700);
        uriMatcher.addURI(authority, "room", 1900);
        uriMatcher.addURI(authority, "room/type/*", 1905);
        uriMatcher.addURI(authority, "room_user", 1902);
        uriMatcher.addURI(authority, "room/topic_channel_unread_message", 1908);
        uriMatcher.addURI(authority, "room/topic_channel_unread_message/room_id/*", 1906);
        uriMatcher.addURI(authority, "room/update_count/room_id/*/count/*", 1907);
        uriMatcher.addURI(authority, "room/*", 1901);
        uriMatcher.addURI(authority, "room_user/room_id/*", 1903);
        uriMatcher.addURI(authority, "room_user/user_id/*", 1904);
        uriMatcher.addURI(authority, "message", 1950);
        uriMatcher.addURI(authority, "message/room_id/*/message_index/*", 1951);
        uriMatcher.addURI(authority, "message/room_id/*", 1953);
        uriMatcher.addURI(authority, "message/latest/room_id/*", 1954);
        uriMatcher.addURI(authority, "message/search", 1952);
        uriMatcher.addURI(authority, "message/channel", 1955);
        uriMatcher.addURI(authority, "channel_blocked_user", 1956);
        uriMatcher.addURI(authority, "channel_blocked_user/user_id/*", 1957);
        uriMatcher.addURI(authority, "session_channel_room/item/*", 1958);
        uriMatcher.addURI(authority, "session_channel_room", 1959);
        // The term segment of global_search/{term} is the text that query code 803 matches.
        uriMatcher.addURI(authority, "global_search/*", 803);
        uriMatcher.addURI(authority, "badge", 1801);
        uriMatcher.addURI(authority, "badge/*", 1800);
        uriMatcher.addURI(authority, "photo_feed", 2002);
        uriMatcher.addURI(authority, "photo_feed/*", 2001);
        // The collateral paths get codes 2100 and 2101. No CRUD method or getType lists these
        // codes, so requests on them reach the default branches.
        uriMatcher.addURI(authority, "collateral/exhibitor/*", 2101);
        uriMatcher.addURI(authority, "collateral/*", 2100);
        uriMatcher.addURI(authority, "react_query_local", 9999);
        return uriMatcher;
    }

    /**
     * Does no work and reports success. The database and matcher are prepared on the first CRUD
     * call instead.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    public static class ProviderUris {
        public static final Resources resources = WelreTorApplication.getInstance().getResources();
        public static final String authority = resources.getString(R.string.provider_authority);
        public static final Uri contentUri = Uri.parse("content://" + authority);

        /**
         * Matches code 801 in the matcher. A delete through it calls the helper's
         * disableMemoryWipe and sends a change notification rather than removing rows.
         */
        public static final Uri eventChangedUri = contentUri.buildUpon().appendPath("event_changed").build();
    }
}
