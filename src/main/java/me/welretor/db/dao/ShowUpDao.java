/*
 * Applies, in one batch under the resource-defined authority, the provider operations that
 * CacheOperationBuilder builds for a list of SessionAttendee models.
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.welretor.cache.task.CacheOperationBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.BaseModel;
import me.welretor.model.SessionAttendee;

public class ShowUpDao extends BaseDao{

	@Override
	public void syncAll(Context context, List<? extends BaseModel> models,
			Object... arguments) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // Every model must be a SessionAttendee for the cast. No change notification is sent after
        // the batch.
        CacheOperationBuilder builder = new CacheOperationBuilder();

        //Perform
        resolver.applyBatch(context.getResources().getString(R.string.provider_authority), 
                            (ArrayList<ContentProviderOperation>) builder.showUpOperations((List<SessionAttendee>) models));
        
	}

	@Override
	public String getName() {
		return "ShowUp";
	}
	

}
