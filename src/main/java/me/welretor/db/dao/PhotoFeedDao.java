/*
 * Caches photo feed items and reads them back from the photo_feed table. syncAll gathers the
 * operations each PhotoFeed builds for itself into one batch, applies it, then notifies the photo
 * feed uri. queryPhotoFeed returns distinct rows with no filter.
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.provider.PhotoFeedTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.BaseModel;
import me.welretor.model.PhotoFeed;

import net.sqlcipher.database.SQLiteDatabase;

public class PhotoFeedDao extends BaseDao{

	public Cursor queryPhotoFeed(String[] projection, String sortOrder,
			SQLiteDatabase db) {
		return db.query(true,"photo_feed",projection,null,null,
				null,null,sortOrder,null);
	}
	
    @Override
    public void syncAll(Context context, List<? extends BaseModel> models,
                        Object... arguments) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Every model must be a PhotoFeed. An empty list still applies an empty batch and sends
        // the notification.
        for (PhotoFeed photoItem : (List<PhotoFeed>)models){
            ops.addAll(photoItem.buildOperations());
        }
        
        //Do in one batch
        resolver.applyBatch(context.getResources().getString(R.string.provider_authority), ops);
        resolver.notifyChange(PhotoFeedTable.contentUri, null);
    }

	@Override
	public String getName() {
		return "photo_feed";
	}

	

}
