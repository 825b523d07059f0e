/*
 * Holds column lists and small helpers for list screens that read the local SQLCipher database.
 * Each nested interface holds one String array passed as a query projection, so an entry's
 * position becomes its column index in the cursor, and reordering shifts the fixed indexes that
 * hasValidIds and hasOptionalText read. Table-qualified names need that table in the query's FROM
 * or JOIN. Entries with aggregates such as MAX, Count or group_concat collapse rows unless the
 * query groups them. getListSortOrder is the one method here that opens the database; the rest
 * only build strings or inspect a cursor handed in.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;

import me.welretor.db.dao.DatabaseHelper;
import me.welretor.model.SortOrder;
import me.welretor.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * All members are nested interfaces, static constants or static methods, so callers use the class
 * without an instance.
 */
public class ListQueries {

    public interface SessionChannelColumns {
        public static final String[] sessionChannelColumns = {"session_channel._id", "session_channel.item_id", "session_channel.room_id"};
    }

    public interface GlobalSearchColumns {
        /**
         * Mixes global_search_table, user and items columns, so the query must join all three
         * tables; items.name sits at index 10.
         */
        public static final String[] globalSearchColumns = {"global_search_table._id", "global_search_table.global_search_type", "global_search_table.global_search_user_id", "global_search_table.global_search_item_id", "user.company", "user.first_name", "user.image_url", "user.last_name", "user.title", "global_search_table.global_search_section", "items.name", "items.summary", "items.start_date", "items.end_date"};
    }

    public interface MessageBlockColumns {
        /**
         * block_time comes from channel_blocked_user, so the query must join that table; it is the
         * last column, index 7.
         */
        public static final String[] messageBlockColumns = {"message._id", "message.room_id", "message.message_index", "message.type", "message.user_id", "message.created", "message.data", "channel_blocked_user.block_time"};
    }

    public interface MessageUserColumns {
        /**
         * Adds user name and image columns to the message columns, which moves block_time to index
         * 10, so code reading it by position must use the array that matches its query.
         */
        public static final String[] messageUserColumns = {"message._id", "message.room_id", "message.message_index", "message.type", "message.user_id", "message.created", "message.data", "user.image_url", "user.first_name", "user.last_name", "channel_blocked_user.block_time"};
    }

    public interface UnreadRoomColumns {
        /**
         * unreadMessageCount is room.count minus the highest joined message_index, with coalesce
         * turning a missing maximum into 0: count 12 with highest index 9 gives 3, and a room with
         * no message rows gives 12. MAX makes the query aggregate, so it needs GROUP BY on the
         * room to return one row per room.
         */
        public static final String[] unreadRoomColumns = {"room.room_id", "room.title", "room.count-coalesce(MAX(message.message_index),0) AS unreadMessageCount"};
    }

    public interface ChannelBlockedUserColumns {
        public static final String[] channelBlockedUserColumns = {"channel_blocked_user._id", "channel_blocked_user.user_id", "channel_blocked_user.block_time"};
    }

    public interface RoomColumns {
        /**
         * room_user.user_id requires a join with room_user, so a room appears once per matching
         * room_user row unless the query filters or groups.
         */
        public static final String[] roomColumns = {"room._id", "room.room_id", "room.title", "room.count", "room_user.user_id", "room.last_message"};
    }

    public interface MessageStatusColumns {
        public static final String[] messageStatusColumns = {"message._id", "message.room_id", "message.message_index", "message.type", "message.user_id", "message.created", "message.data", "message.status"};
    }

    public interface RoomMembershipColumns {
        /**
         * Also reads room_user, so the query must join it; user_id and is_deleted are the last two
         * columns, indexes 11 and 12.
         */
        public static final String[] roomMembershipColumns = {"room._id", "room.room_id", "room.type", "room.title", "room.created", "room.count", "room.image", "room.member_count", "room.description", "room.sample_members", "room.is_member", "room_user.user_id", "room_user.is_deleted"};
    }

    public interface HashtagColumns {
        public static final String[] hashtagColumns = {"hashtag._id", "hashtag.name", "hashtag.count"};
    }

    public interface RoomSortColumns {
        public static final String[] roomSortColumns = {"room._id", "room.room_id", "room.type", "room.title", "room.created", "room.count", "room.image", "room.member_count", "room.description", "room.sample_members", "room.is_member", "room.sort_order", "room.last_message"};
    }

    public interface BadgeColumns {
        /**
         * Only _id is qualified; the other names resolve only if exactly one table in the query
         * has a column of that name, otherwise SQLite reports an ambiguous column.
         */
        public static final String[] badgeColumns = {"badges._id", "badge_id", "name", "badge_description", "badge_disabled_image_url", "badge_image_url", "badges_display_order"};
    }

    public interface BeaconSeenColumns {
        public static final String[] beaconSeenColumns = {"beacon_messages.beacon_message_id", "beacon_messages.has_seen"};
    }

    public interface BeaconIdColumns {
        public static final String[] beaconIdColumns = {"beacon_messages.beacon_id"};
    }

    public interface BeaconMessageColumns {
        public static final String[] beaconMessageColumns = {"beacon_messages._id", "beacon_messages.beacon_message_id", "beacon_messages.beacon_id", "beacon_messages.major_id", "beacon_messages.minor_id", "beacon_messages.beacon_message_type", "beacon_messages.seconds_to_trigger", "beacon_messages.name", "beacon_messages.title", "beacon_messages.body", "beacon_messages.action_button_text", "beacon_messages.action_button_link", "beacon_messages.start_time", "beacon_messages.end_time", "beacon_messages.has_seen"};
    }

    public interface FilterGroupColumns {
        /**
         * filter.filter_group_id is the same column getFilterColumns compares with its argument:
         * passing "7" puts filter.filter_group_id = 7 into that method's subquery.
         */
        public static final String[] filterGroupColumns = {"filter.filter_group_id", "filter.filter_group_name", "filter.filter_group_type", "filter.list_id"};
    }

    public interface UserSyncColumns {
        public static final String[] userSyncColumns = {"user_sync._id", "user_sync.type", "user_sync.action_id", "user_sync.mapping_id", "user_sync.metadata", "user_sync.is_waitlisted"};
    }

    public interface NotificationColumns {
        /**
         * Joins notifications with user for the name and image columns; notification_updated is
         * the last column, index 14.
         */
        public static final String[] notificationColumns = {"notifications._id", "notifications.notification_id", "notifications.notification_title", "notifications.notification_description", "notifications.notification_type", "notifications.notification_source_id", "notifications.notification_target_id", "notifications.notification_is_hidden", "notifications.notification_route", "notifications.notification_post_image_url", "notifications.notification_description_metadata_tags", "user.first_name", "user.last_name", "user.image_url", "notifications.notification_updated"};
    }

    public interface LeadColumns {
        public static final String[] leadColumns = {"lead._id", "lead.lead_first_name", "lead.lead_last_name", "lead.lead_updated", "lead.lead_id", "lead.lead_identifer", "lead.lead_synced", "lead.lead_image_url", "lead.lead_title", "lead.lead_user_id", "lead.lead_notes", "lead.lead_email", "lead.lead_scanned_data", "lead.lead_is_syncing", "lead.lead_temp_id", "lead.lead_scanned_at", "lead.lead_try_next_time", "lead.lead_scan_type", "lead.lead_source", "lead.lead_sync_retries", "lead.lead_company", "lead.lead_capturer_id", "lead.lead_qualification"};
    }

    public interface FilterColumns {
        /**
         * filter.filter_id is the value ITEM_HAS_FILTER looks for inside items.filter_ids. For
         * filter_ids "a1,a12" the padded text " a1,a12 " matches filter_id "a1" through " a1,",
         * while filter_id "12" fails because its only place is right after the id character "a".
         */
        public static final String[] filterColumns = {"filter._id", "filter.filter_id", "filter.filter_group_id", "filter.filter_name", "filter.filter_group_name", "filter.list_id", "filter.filer_is_applied", "filter.color"};
    }

    public interface SurveyQuestionColumns {
        public static final String[] surveyQuestionColumns = {"survey_questions._id", "survey_questions.description", "survey_questions.name", "survey_questions.options", "survey_questions.question_id", "survey_questions.survey_id", "survey_questions.type", "survey_questions.updated", "survey_questions.min_selections", "survey_questions.max_selections", "survey_questions.points", "survey_questions.survey_display_order"};
    }

    public interface SurveyReferenceColumns {
        public static final String[] surveyReferenceColumns = {"survey_reference._id", "survey_reference.item_id", "survey_reference.complete", "survey_reference.started", "survey_reference.survey_id"};
    }

    public interface SurveyColumns {
        /**
         * Completion flags come from survey_reference while the rest come from surveys, so the
         * query must join the two tables.
         */
        public static final String[] surveyColumns = {"surveys._id", "surveys.application_id", "survey_reference.complete", "survey_reference.started", "surveys.survey_id", "surveys.updated", "surveys.name", "surveys.description", "surveys.item_id", "surveys.is_global"};
    }

    public interface ItemRatingColumns {
        /**
         * Pulls rating, item and user columns, so item_ratings must be joined with items and user;
         * every column is qualified to avoid clashes such as items.image_url against
         * user.image_url.
         */
        public static final String[] itemRatingColumns = {"item_ratings._id", "item_ratings.comments", "item_ratings.updated", "item_ratings.is_disabled", "item_ratings.item_id", "item_ratings.rating", "item_ratings.rating_id", "item_ratings.user_id", "items.list_id", "items.image_url", "items.name", "items.description", "user.user_name", "user.first_name", "user.last_name", "user.is_disabled", "user.image_url", "user.email_address", "user.wants_message", "user.title", "user.company", "user.phone", "user.city", "user.facebook_user_id", "user.twitter_user_name", "user.is_oauth_connected_to_facebook", "user.is_oauth_connected_to_linkedin", "user.is_oauth_connected_to_twitter", "user.bio", "user.registration_id", "user.points", "user.rank", "user.linked_in_id"};
    }

    public interface GroupAppColumns {
        /**
         * _id is unqualified and resolves only while group_app is the single table in the query
         * with an _id column.
         */
        public static final String[] groupAppColumns = {"_id", "group_app.group_id", "group_app.group_name"};
    }

    public interface ActivityColumns {
        public static final String[] activityColumns = {"activity._id", "activity.activity_id", "activity.call_to_action", "activity.checkin_associations", "activity.comments", "activity.created", "activity.images", "activity.likes", "activity.mapping_id", "activity.source_user_id", "activity.target_description", "activity.target_id", "activity.target_image_url", "activity.target_name", "activity.target_data_type", "activity.target_fact", "activity.target_fact_type", "activity.target_item_type", "activity.type", "activity.verb", "activity.activity_context", "activity.notes", "activity.activity_group_id", "activity.has_user_performed_current_action", "activity.is_promoted", "user.user_id", "user.first_name", "user.image_url", "user.last_name", "user.is_followed_by_current_user", "user.is_following_current_user", "activity.metadatatags", "activity.offers", "activity.component", "activity.video_url", "activity.payload", "activity.shown_on_default_activity_feed"};
    }

    public interface ActivityGroupColumns {
        public static final String[] activityGroupColumns = {"activity_group._id", "activity_group.activity_group_id", "activity_group.activities", "activity_group.type", "activity_group.verb", "activity_group.updated", "activity_group.number_activity_grouped", "activity_group.activity_type", "activity_group.component"};
    }

    public interface ItemRelationshipColumns {
        public static final String[] itemRelationshipColumns = {"items._id", "items.id", "items.name", "items.item_last_name", "items.image_url", "items.item_title", "items.item_company", "item_relationship.item_relationship_type"};
    }

    public interface UserColumns {
        /**
         * Names after user.user_id are unqualified, so the query must not join another table that
         * also has columns such as image_url or is_disabled.
         */
        public static final String[] userColumns = {"user._id", "user.user_id", "company", "email_address", "first_name", "image_url", "is_disabled", "last_name", "title", "user_name"};
    }

    public interface UserProfileColumns {
        public static final String[] userProfileColumns = {"user._id", "user.user_id", "city", "bio", "company", "email_address", "facebook_user_id", "first_name", "image_url", "is_oauth_connected_to_facebook", "is_oauth_connected_to_twitter", "is_oauth_connected_to_linkedin", "is_disabled", "last_name", "phone", "registration_id", "title", "twitter_user_name", "user_name", "wants_message", "is_followed_by_current_user", "is_following_current_user", "linked_in_id", "score", "is_guest", "is_exhibitor", "is_scanner"};
    }

    public interface UserNameColumns {
        /**
         * fullname joins first and last name with a single space, so "A" and "B" give "A B"; in
         * SQLite a NULL on either side makes the whole fullname NULL.
         */
        public static final String[] userNameColumns = {"user._id", "user.user_id", "user.first_name", "user.last_name", "user.first_name || \" \" || user.last_name AS fullname", "user.image_url", "user.company"};
    }

    public interface ShowupColumns {
        public static final String[] showupColumns = {"showups._id", "session_id", "user_first_name", "user_last_name", "user_id", "user_image_url"};
    }

    public interface FileColumns {
        public static final String[] fileColumns = {"file._id", "file_id", "file_name", "file_url", "file_display_order", "file_list_id", "file_download_id", "file_is_downloaded"};
    }

    public interface ItemFileColumns {
        public static final String[] itemFileColumns = {"item_file._id", "item_file_id", "item_file_name", "item_file_url", "item_file_display_order", "item_file_item_id", "item_file_download_id", "item_file_is_downloaded"};
    }

    public interface ListColumns {
        public static final String[] listColumns = {"list._id", "list_id", "name", "description", "type", "sort", "image_url", "is_hidden"};
    }

    public interface ItemColumns {
        /**
         * group_concat(filter.color) at index 10 joins the colors of all filter rows joined to an
         * item into one comma-separated string, which needs GROUP BY on the item to keep one row
         * per item.
         */
        public static final String[] itemColumns = {"items._id", "items.id", "items.list_id", "items.name", "items.description", "items.image_url", "items.start_date", "items.end_date", "items.location", "items.display_order", "group_concat(filter.color)", "items.summary", "items.parent_id", "items.booth_identifier"};
    }

    public interface ItemDetailColumns {
        /**
         * hasValidIds and hasOptionalText read positions 19, 20 and 24, which here are
         * items.start_date, items.end_date and items.summary; inserting a column before them
         * shifts what those helpers read.
         */
        public static final String[] itemDetailColumns = {"items._id", "items.id", "items.description", "items.image_url", "items.name", "items.list_id", "items.user_fav", "items.average_rating", "items.city", "items.state", "items.longitude", "items.latitude", "items.distance", "items.location", "items.display_order", "items.complete", "items.can_message", "items.can_request_information", "items.has_requested_information", "items.start_date", "items.end_date", "items.session_track_ids", "items.filter_ids", "items.survey_ids", "items.summary", "items.booth_identifier", "items.item_title", "items.item_company", "items.item_last_name", "items.item_twitter", "items.item_website", "items.item_facebook", "items.item_linkedIn", "items.item_email", "items.item_phone_number", "items.parent_id"};
    }

    /**
     * True when filter.filter_id stands in items.filter_ids bounded by non-id characters, so an id
     * contained in a longer id does not match.
     */
    public static final String ITEM_HAS_FILTER = "(' ' || items.filter_ids || ' ') GLOB ('*[^0-9A-Za-z_-]' || filter.filter_id || '[^0-9A-Za-z_-]*')";

    // Filter projection with an item count and a comma-separated list of the matching item names.
    public static String[] getFilterColumns(String filterGroupId) {
        // filterGroupId is concatenated directly into the SQL text, not bound as an argument, so
        // it must be a plain value. The subquery ties it to the outer filter row through
        // filter.filter_id (ITEM_HAS_FILTER). Names are joined with ", " in ascending order.
        return new String[]{"filter.filter_name", "filter.filter_id as _id ", "Count(item_id)", "(select group_concat(item_name, ', ') from (select items.name as item_name from items where " + ITEM_HAS_FILTER + " AND filter.filter_group_id = " + filterGroupId + " order by item_name asc))"};
    }

    // True when both ids at columns 20 and 19 are non-zero.
    public static boolean hasValidIds(Cursor cursor) {
        // Any exception from the cursor, for example one holding fewer than 21 columns, is logged
        // and turned into false instead of reaching the caller.
        try {
            long firstId = cursor.getLong(20);
            long secondId = cursor.getLong(19);
            return (firstId == 0 || secondId == 0) ? false : true;
        } catch (Exception e) {
            Logger.logError(Logger.TAG, e.getMessage(), e);
            return false;
        }
    }

    public static boolean hasOptionalText(Cursor cursor) {
        // Only a null string gives false; an empty summary still counts as text.
        return cursor.getString(24) != null;
    }

    /**
     * A missing list row, or a stored sort at or past the number of SortOrder constants, leaves
     * the UNKNOWN default.
     */
    public static SortOrder getListSortOrder(String listId, Context context) {
        SQLiteDatabase readableDb = DatabaseHelper.getInstance(context).getReadableDb();
        SortOrder sortOrder = SortOrder.UNKNOWN;
        // listId is passed as a bound selection argument rather than joined into the SQL text, and
        // only the sort column is fetched.
        Cursor cursor = readableDb.query("list", new String[]{"sort"}, "list_id = ?", new String[]{listId}, null, null, null);
        // Only the first matching row is used if several list rows share the id.
        if (cursor.moveToFirst()) {
            // With "sort" the only projected column, getColumnIndex returns 0.
            int sortIndex = cursor.getInt(cursor.getColumnIndex("sort"));
            // The stored integer is used as an ordinal: sort 1 returns values()[1], and with three
            // constants any sort of 3 or more keeps UNKNOWN.
            if (sortIndex < SortOrder.values().length) {
                sortOrder = SortOrder.values()[sortIndex];
            }
        }
        // The cursor is closed on both the found and not-found paths before the result is
        // returned.
        if (cursor != null) {
            cursor.close();
        }
        return sortOrder;
    }

    public static boolean shouldSkip(Cursor cursor) {
        return false;
    }
}
