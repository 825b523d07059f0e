/*
 * Writes activity feed models into the content provider and then tells observers that the data
 * changed. sync handles a single Activity2 and notifies its by-id uri. syncAll handles a list of
 * ActivityGroup and notifies the group table uri. Both let CacheOperationBuilder build the
 * provider operations and apply them in one batch under the authority read from string resources.
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.welretor.cache.task.CacheOperationBuilder;
import me.welretor.db.provider.ActivityGroupTable;
import me.welretor.db.provider.ActivityTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.BaseModel;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.ActivityGroup;

public class ActivityFeedDao extends BaseDao{
	
	@Override
	public void sync(Context context, BaseModel model, Object... arguments) throws Exception {
		ContentResolver resolver = context.getContentResolver();
		// A new builder is made for each call. Its result is cast to ArrayList because applyBatch
		// needs that type, so any other list type would throw ClassCastException.
		CacheOperationBuilder builder = new CacheOperationBuilder();

		//Perform
		resolver.applyBatch(context.getResources().getString(R.string.provider_authority), (ArrayList<ContentProviderOperation>) builder.activityOperations((Activity2) model));
		//notify
		resolver.notifyChange(ActivityTable.byIdUri(model.getId()), null);
	}
	
	@Override
	public void syncAll(Context context, List<? extends BaseModel> models, Object... arguments) throws Exception {
		ContentResolver resolver = context.getContentResolver();
		// arguments[0] is passed to the group builder as a String. Callers must supply at least
		// one argument, or the array access throws.
		CacheOperationBuilder builder = new CacheOperationBuilder();
		
		//Perform
		resolver.applyBatch(context.getResources().getString(R.string.provider_authority), 
				(ArrayList<ContentProviderOperation>) builder.activityGroupOperations((List<ActivityGroup>) models, (String)arguments[0]));
		//notify
		resolver.notifyChange(ActivityGroupTable.contentUri, null);
		
	}
	@Override
	public String getName() {
		return "ActivityFeed";
	}

	

	
}
