/*
 * Keeps one shared helper for the encrypted SQLCipher database and serializes work on it with a
 * single static lock. getInstance builds the helper lazily, and getReadableDb and getWritableDb
 * open the database under the lock. The open path calls onCreate or onUpgrade, which take the same
 * lock again; Java monitors are reentrant, so this nested locking does not block. onCreate builds
 * every table, and dropAndRecreate drops them, resets stored preferences and saved API dumps, then
 * calls onCreate. checkPassword discards the shared instance so that the next getInstance
 * constructs a fresh helper.
 */
package me.welretor.db.dao;

import android.annotation.SuppressLint;
import android.content.Context;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.db.EncryptedOpenHelper;
import me.welretor.db.provider.ActivityGroupTable;
import me.welretor.db.provider.ActivityTable;
import me.welretor.db.provider.BadgesTable;
import me.welretor.db.provider.BeaconMessagesTable;
import me.welretor.db.provider.BoothTable;
import me.welretor.db.provider.ConnectionTable;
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
import me.welretor.db.provider.SearchSuggestTable;
import me.welretor.db.provider.ShowupTable;
import me.welretor.db.provider.SurveyListMappingTable;
import me.welretor.db.provider.SurveyQuestionsTable;
import me.welretor.db.provider.SurveyReferenceTable;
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
import me.welretor.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseHelper extends EncryptedOpenHelper {

	private static final String TAG = "DDDatabase";
	private static final String DATABASE_NAME = "Flock_DB";
	/**
	 * Only the step from version 1 to 2 keeps existing data; see onUpgrade.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Guards the instance field as well as every database open, schema change and useDatabase
	 * callback, in both the static and the instance methods.
	 */
	private static final Object lock = new Object();

	@SuppressLint("StaticFieldLeak")
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		// The application context is passed on, so the long-lived singleton holds no activity.
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	public interface DatabaseCallback {
		void onReady(DatabaseHelper helper);
	}

	public static DatabaseHelper getInstance(Context application) {
		synchronized (lock) {
			// Once the instance exists, the context passed by later calls is ignored.
			if (instance == null) {
				instance = new DatabaseHelper(application.getApplicationContext());
			}
			return instance;
		}
	}

	/**
	 * Closes the current helper, if there is one, and clears the singleton so that the next
	 * getInstance constructs a new one.
	 */
	public static void checkPassword() {
		synchronized (lock) {
			if (instance != null) {
				try {
					instance.close();
				} catch (Exception e) {
					// Close failures are ignored; the instance is dropped anyway.
				}
				instance = null;
			}
		}
	}

	/**
	 * Opening the writable database runs onCreate or onUpgrade when needed; any exception is
	 * logged and reported as false instead of being thrown.
	 */
	public static boolean tryOpen(Context context) {
		try {
			DatabaseHelper.getInstance(context).getWritableDb();
			return true;
		} catch (Exception e) {
			Logger.log(TAG, "failed to open db: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Drops and rebuilds every table except the lead table, and also resets preferences and saved
	 * API dumps.
	 */
	public void disableMemoryWipe(SQLiteDatabase db) {
		dropAndRecreate(db, false);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Building the tables under the lock keeps other threads from querying a half-built schema
		// through the locked accessors.
		synchronized (lock) {
			ListTable.createTable(db);
			ItemsTable.createTable(db);
			UsersTable.create(db);
			ActivityTable.create(db);
			SearchSuggestTable.createTable(db);
			ActivityGroupTable.create(db);
			BadgesTable.create(db);
			GroupTable.createTable(db);
			ConnectionTable.create(db);
			ItemRatingsTable.createTable(db);
			SurveysTable.create(db);
			SurveyQuestionsTable.create(db);
			LeadTable.createTable(db);
			FilterTable.createTable(db);
			FilterReferenceTable.createTable(db);
			NotificationTable.createTable(db);
			UserSyncTable.create(db);
			ItemRelationshipTable.createTable(db);
			UserGroupTable.create(db);
			ShowupTable.createTable(db);
			ItemFileTable.createTable(db);
			FileTable.createTable(db);
			SurveyReferenceTable.create(db);
			GlobalSearchTable.createTable(db);
			GlobalSearchTable.createTriggers(db);
			BoothTable.create(db);
			PollTable.createTable(db);
			HashtagTable.createTable(db);
			BeaconMessagesTable.create(db);
			SurveyListMappingTable.createTable(db);
			UserExhibitorMappingTable.create(db);
			ExhibitorPortalMappingTable.createTable(db);
			PhotoFeedTable.createTable(db);
			RoomTable.createTable(db);
			MessageTable.createTable(db);
			RoomUserTable.createTable(db);
			ChannelBlockedUserTable.createTable(db);
			SessionChannelTable.createTable(db);
		}
	}

	@Override
	public SQLiteDatabase getReadableDb() {
		synchronized (lock) {
			return super.getReadableDb();
		}
	}

	@Override
	public SQLiteDatabase getWritableDb() {
		synchronized (lock) {
			return super.getWritableDb();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		synchronized (lock) {

			// Upgrade path for Version 1 -> 2
			if (oldVersion == 1 && newVersion == 2) {
				addActivityFeedColumn(db);
			} else if (newVersion != oldVersion) {
				Logger.logError(TAG, "Destroying old data during upgrade");
				dropAndRecreate(db, true);
			}
		}
	}

	private void addActivityFeedColumn(SQLiteDatabase db) {
		// Existing activity rows get 0 in the new column from the DEFAULT clause.
		db.execSQL("ALTER TABLE activity ADD COLUMN shown_on_default_activity_feed INTEGER DEFAULT 0");
	}

	/**
	 * Runs the callback synchronously on the calling thread while holding the lock, so every other
	 * locked operation waits until it returns.
	 */
	public void useDatabase(DatabaseCallback callback) {
		synchronized (lock) {
			callback.onReady(this);
		}
	}

	private void dropAndRecreate(SQLiteDatabase db, boolean dropLeads) {
		synchronized (lock) {
			ItemsTable.dropTable(db);
			ListTable.dropTable(db);
			UsersTable.drop(db);
			ActivityTable.drop(db);
			ActivityGroupTable.drop(db);
			SearchSuggestTable.dropTable(db);
			BadgesTable.drop(db);
			GroupTable.dropTable(db);
			ConnectionTable.drop(db);
			ItemRatingsTable.dropTable(db);
			SurveysTable.drop(db);
			SurveyQuestionsTable.drop(db);
			// Leads survive only when called from disableMemoryWipe; the upgrade path passes true.
			if (dropLeads) LeadTable.dropTable(db);
			FilterTable.dropTable(db);
			FilterReferenceTable.dropTable(db);
			NotificationTable.dropTable(db);
			UserSyncTable.drop(db);
			ItemRelationshipTable.dropTable(db);
			UserGroupTable.drop(db);
			ShowupTable.dropTable(db);
			ItemFileTable.dropTable(db);
			FileTable.dropTable(db);
			SurveyReferenceTable.drop(db);
			GlobalSearchTable.dropTable(db);
			BoothTable.drop(db);
			PollTable.dropTable(db);
			HashtagTable.dropTable(db);
			BeaconMessagesTable.drop(db);
			SurveyListMappingTable.dropTable(db);
			UserExhibitorMappingTable.drop(db);
			ExhibitorPortalMappingTable.dropTable(db);
			PhotoFeedTable.dropTable(db);
			RoomTable.dropTable(db);
			MessageTable.dropTable(db);
			RoomUserTable.dropTable(db);
			ChannelBlockedUserTable.dropTable(db);
			SessionChannelTable.dropTable(db);

			// Preferences and saved API dumps are cleared together with the tables, before
			// onCreate rebuilds the empty schema.
			AppPreferences.resetPreferences(WelreTorApplication.getInstance());
			AppPreferences.clearApiDumps(WelreTorApplication.getInstance());
			onCreate(db);
		}
	}
}
