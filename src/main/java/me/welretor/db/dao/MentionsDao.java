/*
 * Stores a list of UserContact models as mention users: each model becomes ContentValues, and all
 * rows go to the provider in one bulkInsert on the mention uri.
 */
package me.welretor.db.dao;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.db.provider.UsersTable;
import me.welretor.model.BaseModel;
import me.welretor.model.UserContact;

public class MentionsDao extends BaseDao{

	@Override
	public void syncAll(Context context, List<? extends BaseModel> models,
			Object... arguments) throws Exception {
		//users
		ContentValues[] contentValues = new ContentValues[models.size()];
		// Every model must be a UserContact, or the cast fails. An empty list gives an empty bulk
		// insert.
		for (int i = 0; i < models.size(); i++) {
			UserContact model = (UserContact) models.get(i);
			contentValues[i] = model.toContentValues();
		}
		WelreTorApplication.getInstance().getContentResolver().bulkInsert(UsersTable.mentionUri(), contentValues);
		
	}
	@Override
	public String getName() {
		return "Mentions";
	}

	
}
