/*
 * Keeps the local lead table in step with server data and answers lead queries for a content
 * provider. On sync, every user row is loaded into a map keyed by user_id. That map and the leads
 * go to CacheOperationBuilder, whose operations are applied in one batch. Observers of
 * LeadTable.contentUri are then notified and the sync time is recorded. The query methods build
 * SELECT DISTINCT statements from a projection joined by QueryUtils, a filter and a
 * caller-supplied sortOrder.
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.AppPreferences;
import me.welretor.cache.task.CacheOperationBuilder;
import me.welretor.db.provider.LeadTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.BaseModel;
import me.welretor.model.Lead;
import me.welretor.util.Logger;

import net.sqlcipher.Cursor;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public class LeadDao extends BaseDao {
	

	/**
	 * Builds an in-memory index of the user table: each row is copied into ContentValues and keyed
	 * by its user_id. A duplicate user_id keeps the last row read. Any exception is logged and the
	 * map gathered so far is returned, so callers get an empty map rather than null.
	 */
	private Map<String,ContentValues> loadUsersById(Context context)  {
	    Map<String,ContentValues> users = new HashMap<String,ContentValues>();
        Cursor usersCursor = null;
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();

        try {
            usersCursor = db.rawQuery("SELECT * FROM user", null);
            if(usersCursor != null) {
                while (usersCursor.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(usersCursor,cv);
                    users.put(cv.getAsString("user_id"), cv);
                }
            }
        }catch(Exception e){
            Logger.error("Error getting current users: "+ e.getMessage());
        }finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            if(usersCursor != null) {
                usersCursor.close();
            }

        }

        return users;
    }

	/**
	 * Each element must be a Lead, since the list is cast unchecked. Exceptions from applyBatch
	 * propagate, so notification and the sync-time update happen only after the batch succeeds.
	 */
	@Override
	public void syncAll(Context ctx,List<? extends BaseModel> leadsList,Object... additionalParams) throws Exception {

        List<Lead> allLeads = (List<Lead>) leadsList;
        
 	    ContentResolver contentResolver = ctx.getContentResolver();

 	    CacheOperationBuilder builder = new CacheOperationBuilder();

        Map<String,ContentValues> usersById = loadUsersById(ctx);

 	    List<ContentProviderOperation> operations = 
 	    		builder.buildOperations(allLeads,usersById);
 	    
		// The cast requires buildOperations to return an ArrayList; any other List type fails here
		// with ClassCastException.
		contentResolver.applyBatch(
              ctx.getResources().getString(R.string.provider_authority), (ArrayList<ContentProviderOperation>) operations);
        
        // Cursors from querySyncableLeads watch this URI, so they reload once the batch is
        // written.
        contentResolver.notifyChange(LeadTable.contentUri, null);
        
	    BaseModel.updateLastSyncTime(allLeads, "leadcapture/leads");  
	}
	

 
	
    /***
     * Provide access to common SQL queries for Lead
     */
    

	
    protected Cursor queryLeadsByTempId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        String cols = QueryUtils.joinColumns(projection);
        // The id is the URI's last segment and is bound as a parameter, e.g. a URI ending in /abc
        // matches lead_temp_id = 'abc'.
        final String lastPathSegment = uri.getLastPathSegment();
       
        final String query =
            "SELECT distinct " + cols + " FROM lead WHERE lead.lead_temp_id = ? "+" ORDER BY "+sortOrder;
        
        return db.rawQuery(query, new String[] { lastPathSegment });
        
     }

    protected Cursor queryLeadsById(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        final String joinedColumns = QueryUtils.joinColumns(projection);
        final String lastPathSegment = uri.getLastPathSegment();

        String query =
            "SELECT distinct " + joinedColumns + " FROM lead WHERE lead.lead_id = ? "+" ORDER BY "+sortOrder;

        return db.rawQuery(query, new String[] { lastPathSegment });

     }

	/**
	 * 
	 * a generic lead query with selections
	 */
    protected Cursor queryLeads(String[] projection, String sortOrder, String selection, SQLiteDatabase db) {
        final String cols = QueryUtils.joinColumns(projection);
        String query =
            "SELECT distinct " + cols + " FROM lead";

        // A null or empty selection adds no WHERE clause, so every lead row is returned.
        if(!org.apache.commons.lang3.StringUtils.isEmpty(selection)){
        	query += " Where "+selection;
        }
        // sortOrder is always appended, so callers must pass a non-empty ordering or the statement
        // ends in a bare ORDER BY.
        query += " ORDER BY "+sortOrder;

        return db.rawQuery(query, null);
     }
    
    /***
     * querySyncable leads
     * Syncable leads are either leads with lead_synced =1 or leads with leads lead_synced = 0 and lead_capturer_id = current userId
     */
	protected Cursor querySyncableLeads(Context ctx, String[] projection, String sortOrder, SQLiteDatabase db) {
        final String cols = QueryUtils.joinColumns(projection);
       
        final String userId =  AppPreferences.getUserId(ctx);
        
        
        String query =  "Select distinct "+cols+" from lead where ( lead_synced =? )  OR ( lead_synced =? AND lead_capturer_id =? ) ";
        query += " ORDER BY "+sortOrder;
        // Bound in order: "1" for the first lead_synced, "0" for the second, then the user id. A
        // null user id becomes the text "null" through string concatenation.
        Cursor c = db.rawQuery(query,new String[]{"1","0",userId+""});
        
	    // Registering the notification URI lets the cursor's observers refresh when syncAll calls
	    // notifyChange on LeadTable.contentUri.
	    c.setNotificationUri(ctx.getContentResolver(), LeadTable.contentUri);
	    return c;
	}

	@Override
	public String getName() {
		return "Leads ";
	}


	
}
