/*
 * Holds what every table class in this package shares: the table names, the column names and the
 * base content URI. That URI is built from an authority read from app resources when the class
 * initialises. Subclasses append path segments to BaseTable.contentUri to form their own URIs, and
 * they read their MIME types through the same resources field. join turns an id list into one
 * comma-separated string.
 */
package me.welretor.db.provider;

import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.kcwmh.walmartevents.R;

/**
 * Implementing BaseColumns gives every subclass the inherited _ID constant "_id", which the create
 * statements use unqualified.
 */
public class BaseTable implements BaseColumns {

        /**
         * These are SQL table names. The URI path segments in subclasses are separate literals and
         * do not always match them: the badges table is under /badge and the user table under
         * /user.
         */
        public interface Tables {
		String ACTIVITY = "activity";
		String ACTIVITY_GROUP = "activity_group";
		
		String BEACON_MESSAGES = "beacon_messages";
		String BADGES= "badges";
		String BOOTH = "booth";
		String USER = "user";
		String USER_GROUP = "user_group";
		
		String CONNECTION = "connection";

        /**
         * The table is named "group_app" rather than "group", which would be the SQL keyword GROUP
         * and need quoting.
         */
        String GROUP = "group_app";

        String SURVEYS = "surveys";
        String SURVEY_QUESTIONS = "survey_questions";
        String SURVEY_REFERENCE = "survey_reference";

        String USER_SYNC = "user_sync";
		String USER_EXHIBITOR_MAPPING = "user_exhibitor_mapping";
	}
		/**
		 * Column names shared by all tables. The interface is protected, so only this package and
		 * subclasses use it. Several tables reuse one name with different SQL types: TYPE is TEXT
		 * in the activity tables and INTEGER in survey_questions and user_sync.
		 */
		protected interface Columns {

		/**
		 * Has the same text as BaseColumns._ID, so Columns._ID, used by UsersTable, and the
		 * inherited _ID name the same column.
		 */
		String _ID = "_id";

		String ACTIVITIES = "activities";
        String ACTION_BUTTON_LINK = "action_button_link";
        String ACTION_BUTTON_TEXT = "action_button_text";
        String ACTION_ID = "action_id";
		String ACTIVITY_ID = "activity_id";
		String ACTIVITY_CONTEXT = "activity_context";
		String ACTIVITY_GROUP_ID = "activity_group_id";
		String ACTIVITY_TYPE = "activity_type";
        String APPLICATION_ID = "application_id";
		
		String BADGE_DESCRIPTION = "badge_description";
		String BADGES_CREATED = "badges_created";
		String BADGES_DISPLAY_ORDER = "badges_display_order";
		String BADGE_DISABLED_IMAGE_URL = "badge_disabled_image_url";
        String BADGE_IMAGE_URL = "badge_image_url";
        String BADGE_ID = "badge_id";
        /**
         * BADGE_NAME has the same text as NAME, so both map to one column, "name".
         */
        String BADGE_NAME = "name";
        String BEACON_ID = "beacon_id";
        String BEACON_MESSAGE_ID = "beacon_message_id";
        String BEACON_MESSAGE_TYPE = "beacon_message_type";
        String BIO = "bio";
        String BODY = "body";
        String BOOTH_NAME = "booth_name";

		String CALL_TO_ACTION = "call_to_action";
		String CHECKIN_ASSOCIATIONS ="checkin_associations";
		String CITY ="city";
		String COMMENTS = "comments";
		String COMPANY = "company";
        String COMPLETE = "complete";
        String COMPONENT = "component";
        String CONNECTION_USER_ID = "connection_user_id";
        String CREATED ="created";
		
		String DESCRIPTION = "description";
		
		String EMAIL_ADDRESS ="email_address";
		String END_TIME = "end_time";

		String FACEBOOK_USER_ID ="facebook_user_id";
		String FIRST_NAME ="first_name";
		String FOLLOWING_USER_ID = "following_user_id";
		
		String GROUP_ID = "group_id";
        String GROUP_USER_ID ="group_user_id";
		String GROUPING_ID ="grouping_id";

		String HAS_SEEN = "has_seen";
		String HAS_USER_PERFORMED_CURRENT_ACTION = "has_user_performed_current_action";
		String HEIGHT = "height";

		String ID = "id";
		String IMAGE_URL = "image_url";
		String IMAGES = "images";
		String IS_COMPLETE = "is_complete";
		String IS_DISABLED = "is_disabled";
		String IS_EXHIBITOR = "is_exhibitor";
		String IS_FOLLOWED_BY_CURRENT_USER = "is_followed_by_current_user";
		String IS_FOLLOWING_CURRENT_USER = "is_following_current_user";
		String IS_GLOBAL = "is_global";
        String IS_GUEST ="is_guest";
        String IS_OAUTH_CONNECTED_TO_FACEBOOK = "is_oauth_connected_to_facebook";
        String IS_OAUTH_CONNECTED_TO_LINKED_IN = "is_oauth_connected_to_linkedin";
        String IS_OAUTH_CONNECTED_TO_TWITTER = "is_oauth_connected_to_twitter";
		String IS_PROMOTED = "is_promoted";
        String IS_SCANNER = "is_scanner";
        String IS_WAITLISTED = "is_waitlisted";
        String ITEM_ID = "item_id";
        String ITEM_MAPPING_ID = "item_mapping_id";

        String LAST_NAME = "last_name";
        String LEFT = "left";
        String LEVEL_ID ="level_id";
        String LIKES = "likes";
		String LINKED_IN_ID ="linked_in_id";
		
		String MAJOR_ID = "major_id";
		String MAPPING_ID = "mapping_id";
		String MAX_SELECTIONS = "max_selections";
		String METADATA = "metadata";
		String METADATA_TAGS = "metadatatags";
        String MINOR_ID = "minor_id";
        String MIN_SELECTIONS ="min_selections";

		String NAME = "name";
		String NOTES = "notes";
        String NUMBER_ACTIVITY_GROUPED ="number_activity_grouped";
		
		String OFFERS = "offers";
		String OPTIONS = "options";
		
		String PHONE ="phone";
		String POINTS = "points";
		
		String PAYLOAD = "payload";

		String QUESTION_ID ="question_id";
		
		String RANK = "rank";
		String REGISTRATION_ID = "registration_id";
		
		String SCORE = "score";
		String SECONDS_TO_TRIGGER = "seconds_to_trigger";
		String SHOWN_ON_DEFAULT_ACTIVITY_FEED = "shown_on_default_activity_feed";
		String SOURCE_USER_ID = "source_user_id";
        String STARTED = "started";
		String START_TIME = "start_time";
		String SURVEY_ID = "survey_id";
		String SURVEY_DISPLAY_ORDER = "survey_display_order";

		String TARGET_ID = "target_id";
		String TARGET_DATA_TYPE = "target_data_type";
		String TARGET_DESCRIPTION = "target_description";
		String TARGET_FACT = "target_fact";
		String TARGET_FACT_TYPE = "target_fact_type";
		String TARGET_ITEM_TYPE = "target_item_type";
		String TARGET_IMAGE_URL = "target_image_url";
		String TARGET_NAME = "target_name";
		String TITLE = "title";
		String TOP = "top";
		String TWITTER_USER_NAME = "twitter_user_name";
		String TYPE = "type";

		String UPDATED = "updated";
		String USER_ID = "user_id";
		String USER_IDENTIFIER = "user_identifier_id";
		String USER_NAME = "user_name";

		String VERB = "verb";
		String VIDEO_URL = "video_url";

		String WANTS_MESSAGE = "wants_message";
		String WIDTH = "width";
	}

	/**
	 * This is read during class initialisation, so WelreTorApplication.getInstance() must
	 * already return the application before any table class is first touched; otherwise every
	 * subclass fails to initialise.
	 */
	public static Resources resources = WelreTorApplication.getInstance().getResources();

	/**
	 * Read from the provider_authority string resource during class initialisation, after
	 * resources is set above.
	 */
	public static final String authority = resources.getString(R.string.provider_authority);

	public static final Uri contentUri =
		Uri.parse("content://"+authority);
	
	// Comma-separated ids, or "0" when the list is empty.
	protected static String join(List<String> ids){
		String idString = "";
		// An empty list returns "0" instead of an empty string.
		if(ids.isEmpty()){
			idString = "0";
		}else {
			for(String id : ids){
				idString+=id;
				// For ["5","9"], "5" is at index 0, which is below 1, so a comma follows it. "9"
				// is at index 1, so nothing follows it, giving "5,9".
				if(ids.indexOf(id)<(ids.size()-1)){
					idString+=",";
				}
			}
		}
		return idString;
	}
}
