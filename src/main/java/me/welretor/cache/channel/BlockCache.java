/*
 * Keeps an in-memory map of channel blocked users keyed by user id, mirroring the blocked-user
 * table. The constructor registers a content observer on that table and starts a load. Every
 * change notification calls refresh, which reloads the whole map on a background task and then
 * posts a CacheRecordHolder event tagged CHANNEL_BLOCK_CACHE_MANAGER. putBlock and removeBlock
 * change only the map, so the next reload replaces their effect with whatever the table then
 * holds.
 */
package me.welretor.cache.channel;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.room.ChannelBlockedUser;
import me.welretor.db.tables.channel.ChannelBlockedUserTable;
import me.welretor.events.cache.CacheRecordHolder;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

class BlockCache implements CacheListener {

    private static final String TAG = ClassNames.getClassName(BlockCache.class);
    private Context context;
    /**
     * A concurrent map, because the background load clears and fills it while callers read it from
     * other threads.
     */
    private Map<String, ChannelBlockedUser> blocks = new ConcurrentHashMap<>();


    protected BlockCache(Context context) {
        this.context = context.getApplicationContext();
        // Passing true also reports changes on descendant URIs of the table.
        this.context.getContentResolver().registerContentObserver(ChannelBlockedUserTable.CONTENT_URI, true, new CacheChangeObserver
                (this));
        loadBlocks();
    }


    @Override
    public void refresh() {
        loadBlocks();
    }

    private void loadBlocks() {
        WelreTorApplication.checkDatabaseEncryption();
        new LoadBlocksTask().execute();
    }


    protected boolean containsBlock(String key) {
        return blocks.containsKey(key);
    }

    protected ChannelBlockedUser getBlock(String key) {
        return blocks.get(key);
    }
    protected void putBlock(ChannelBlockedUser block) {
        blocks.put(block.getUserId(), block);
    }

    protected void removeBlock(String userId) {
        blocks.remove(userId);
    }


    private class LoadBlocksTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Cursor cursor = context.getContentResolver().query(ChannelBlockedUserTable.CONTENT_URI, ListQueries.ChannelBlockedUserColumns.channelBlockedUserColumns, null,
                    null, null);
            if (cursor == null) return null;

            try {
                // The map is cleared before refilling, so a lookup during a reload can miss a
                // block that is still in the table.
                blocks.clear();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    ChannelBlockedUser
                            block = new ChannelBlockedUser(cursor);
                    blocks.put(block.getUserId(), block);
                }
            } catch (Exception e) {
                // An exception mid-scan leaves the map partly filled; the cursor is still closed
                // and the event is still posted.
                Logger.error(TAG, e.getLocalizedMessage(), e);
            } finally {
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground, including when the query returned a
            // null cursor and the map was left untouched.
            org.greenrobot.eventbus.EventBus.getDefault().post(new CacheRecordHolder(CacheType.CacheKind.CHANNEL_BLOCK_CACHE_MANAGER));
        }
    }

}
