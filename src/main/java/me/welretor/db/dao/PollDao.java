/*
 * Writes polls to the content provider in one batch per call, optionally first removing poll rows
 * that have no item id. The deleteOrphans flag, fixed at construction, decides whether
 * addOrphanCleanup adds a delete to the operations from CacheOperationBuilder. sync handles one
 * Poll and notifies its id uri. syncAll handles a list and notifies the content and global uris.
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.welretor.cache.task.CacheOperationBuilder;
import me.welretor.db.provider.PollTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.BaseModel;
import me.welretor.model.Poll;

public class PollDao extends BaseDao{
	/**
	 * This class manages polls
	 */
	
	private boolean deleteOrphans = false;
	
    public PollDao() {
    	this(false);
    }
    
    /**
     * Passing true makes every later sync and syncAll call include the cleanup delete. The
     * no-argument constructor keeps batches unchanged.
     */
    public PollDao(boolean deleteOrphans) {
    	this.deleteOrphans = deleteOrphans;
	}
	
    @Override
    public void sync(Context context, BaseModel model, Object... arguments) throws Exception {
    	 ContentResolver resolver = context.getContentResolver();
         CacheOperationBuilder builder = new CacheOperationBuilder();
         
         resolver.applyBatch(context.getResources().getString(R.string.provider_authority), 
             addOrphanCleanup((ArrayList<ContentProviderOperation>) builder.pollOperations((Poll)model)));
         resolver.notifyChange(PollTable.getUriForId(model.getId()), null);
    }
    
    private ArrayList<ContentProviderOperation> addOrphanCleanup(ArrayList<ContentProviderOperation> ops) {
    	if (deleteOrphans) {
    		ContentProviderOperation.Builder deleteOp = ContentProviderOperation.newDelete(PollTable.contentUri)
    			.withSelection("poll.item_id IS NULL", null);
    		// The delete is inserted at index 0 so it runs before the new rows are written in the
    		// same batch. Placed last, it would also remove freshly written rows whose item_id is
    		// null.
    		ops.add(0, deleteOp.build());
    	}
    	
    	return ops;
    }
    
    @Override
    public void syncAll(Context context, List<? extends BaseModel> models, Object... arguments) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        CacheOperationBuilder builder = new CacheOperationBuilder();

        //Perform
        resolver.applyBatch(context.getResources().getString(R.string.provider_authority), 
                            addOrphanCleanup((ArrayList<ContentProviderOperation>) builder.pollListOperations((List<Poll>) models)));
        //notify
        resolver.notifyChange(PollTable.contentUri, null);
        resolver.notifyChange(PollTable.globalUri, null);
    }

	@Override
	public String getName() {
		return "Poll";
	}

}
