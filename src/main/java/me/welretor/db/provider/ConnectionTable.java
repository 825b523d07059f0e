/*
 * Creates and drops the connection table, which links two users through connection_user_id and
 * following_user_id. A repeated pair replaces the existing row, so each pair is stored once.
 */
package me.welretor.db.provider;

import net.sqlcipher.database.SQLiteDatabase;

public class ConnectionTable extends BaseTable{
	public static void create(SQLiteDatabase db) {
        // Both columns reference user(user_id) with ON DELETE CASCADE. SQLite applies the cascade
        // only when foreign key enforcement is on for the connection.
        db.execSQL("CREATE TABLE " + BaseTable.Tables.CONNECTION + " (" +
                _ID   + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Columns.CONNECTION_USER_ID                      + " INTEGER REFERENCES " +BaseTable.Tables.USER + "(" + Columns.USER_ID + ") ON DELETE CASCADE, " +
                Columns.FOLLOWING_USER_ID 						+ " INTEGER REFERENCES " +BaseTable.Tables.USER + "(" + Columns.USER_ID + ") ON DELETE CASCADE, " +
                "UNIQUE (" + Columns.CONNECTION_USER_ID + "," + Columns.FOLLOWING_USER_ID + ") ON CONFLICT REPLACE" +
              ")");
	}

	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS "+BaseTable.Tables.CONNECTION);
	}

}
