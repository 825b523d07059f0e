/*
 * Answers read-only queries on the list table using the database passed at construction. Ids and
 * search text are taken from URI path segments and bound as parameters, while the columns and sort
 * order are placed into the SQL text.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ListDao {

	SQLiteDatabase db;
	
	ListDao(SQLiteDatabase database){
		this.db = database;
	}
	
    protected Cursor queryListItems(Uri uri, String[] projection, String sortOrder) {
        String lastPathSegment = uri.getLastPathSegment();

        // The group id is the URI's last segment.
        String paramsQuery= "SELECT distinct " + QueryUtils.joinColumns(projection) + " FROM list where group_id = ? order by "+sortOrder;
        return db.rawQuery(paramsQuery, new String[]{lastPathSegment});
     }

    protected Cursor queryListSearch(Uri uri, String[] projection, String sortOrder) {
        // uri: list/group/1/search/hi

        List<String> s = uri.getPathSegments();

        // For list/group/1/search/hi the segments are [list, group, 1, search, hi], so index 2
        // yields "1" and index 4 yields "hi".
        String listGroupId =  s.get(2);
        String search = s.get(4);

        // Blank search text becomes "", giving the pattern "%%", which matches any non-null name
        // or description.
        if (org.apache.commons.lang3.StringUtils.isBlank(search)) {
            search = "";
        }

        if(listGroupId==null){
            return null;
        }

        String paramsQuery= "Select distinct "+ QueryUtils.joinColumns(projection) + " FROM list where group_id=  ? AND ( description LIKE ? OR name LIKE ? ) order by "+sortOrder;
        // The same %search% pattern is bound twice, once for description and once for name.
        return db.rawQuery(paramsQuery, new String[]{ listGroupId, "%" + search + "%", "%" + search + "%"  });
    }

    protected Cursor queryListById(Uri uri, String[] projection) {
        String listId = uri.getLastPathSegment();
        // Falls back to type and name when the projection is null or empty.
        String columns = "type,name";

        if(projection!=null && projection.length>0){
            columns =  QueryUtils.joinColumns(projection);
        }

        String paramsQuery= "select distinct "+ columns + " from list where  list_id = ?";
        return db.rawQuery(paramsQuery, new String[]{ listId });
     }
}
