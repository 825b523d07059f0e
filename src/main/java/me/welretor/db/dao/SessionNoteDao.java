/*
 * Reads, updates and removes per-user session notes through the injected AppDatabase, and notifies
 * the notes uri after changes. Two query builders back the loaders and the list read. One filters
 * by session and user; the other filters by user within the current session's application id. Both
 * are also built with the updatedAt column.
 */
package me.welretor.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.e.a.a.c_2;
import com.e.a.b.n;
import com.e.a.b.p;
import com.e.a.c.a_2;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.db.AppDatabase;
import me.welretor.db.tables.NotesTable;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class SessionNoteDao extends BaseDao{
	
	public static final String TAG = ClassNames.getClassName(SessionNoteDao.class);
	
	@Inject AppDatabase database;
	
	/**
	 * Fields are injected from the application configuration, so database is set once the
	 * constructor returns.
	 */
	public SessionNoteDao() {
		WelreTorApplication d=WelreTorApplication.getInstance();
		d.getConfiguration().inject(this);
	}
	
	public a_2<NotesTable> createLoader(Context context, String sessionId, String userId) {
		return new a_2<NotesTable>(context, database, NotesTable.class, buildQuery(sessionId,userId));
	}
	
	public a_2<NotesTable> createLoaderByUser(Context context, String userId) {
        return new a_2<NotesTable>(context, database, NotesTable.class, buildUserQuery(context,userId));
    }
	
	/**
	 * Gets all notes of the given user in the current application.
	 */
	public List<NotesTable> getAllNotesByUser(Context context, String userId) {

        List<NotesTable> notes = new ArrayList<NotesTable>();
        try {
            // If the query itself fails, the outer handler logs it and an empty list is returned.
            // A failure while reading is logged by the inner handler, which keeps the notes read
            // so far and still closes the cursor.
            c_2<NotesTable> cursor = database.a(NotesTable.class, buildUserQuery(context,userId));
            try {
                while(cursor.moveToNext()) {
                    notes.add(new NotesTable(cursor));
                }
            }  catch(SQLiteException e) {
                Logger.error("Problems with getAllNotesByUser",e);
            } finally {
                if(cursor != null) {
                   cursor.close();
               }

            }
        } catch (SQLiteException e) {
            Logger.error("Problems with getAllNotesByUser",e);
        }
        return notes;
    }
	
	/**
	 * The database result is not checked here, so the notes uri is notified on every call.
	 */
	public void deleteNote(Context context, String sessionId, String userId) {
		database.a(NotesTable.class, NotesTable.sessionId.a(sessionId).a(NotesTable.userId.a(userId)));
        context.getContentResolver().notifyChange(NotesTable.contentUri, null);
    }
	
	public boolean updateNote(Context context, NotesTable notesTable) {
       
		// Observers are notified only when the database reports true. Otherwise a warning is
		// logged and false is returned.
		boolean updated = database.a(notesTable);
       
        if(updated) {
        	context.getContentResolver().notifyChange(NotesTable.contentUri, null);
        } else {
        	Logger.warning(TAG, "Something went wrong while updating entry in notes table");
        }
        return updated;
    }
	
	private p buildQuery(String sessionId, String userId) {
		return p.b().a(NotesTable.table)
        .a(NotesTable.sessionId.a(sessionId).a(NotesTable.userId.a(userId)))
        .a(new n[]{NotesTable.updatedAt.h()});
    }
	
	private p buildUserQuery(Context context, String userId) {
	    // The application id is resolved when the query is built, so a loader keeps the id that
	    // was current when it was created.
	    String applicationId = SessionHolder.getInstance(context).getSession().getApplicationId();    
        return p.b().a(NotesTable.table)
        .a(NotesTable.applicationId.a(applicationId).a(NotesTable.userId.a(userId)))
        .a(new n[]{NotesTable.updatedAt.h()});
    }

	@Override
	public String getName() {
		return "SessionNote";
	}

	
}
