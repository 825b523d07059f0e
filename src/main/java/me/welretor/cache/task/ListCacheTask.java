/*
 * Writes a list of models through the SyncTask's syncAll. A null list is always skipped. An empty
 * list is skipped with a warning unless forceCache was called, in which case syncAll still runs
 * with the empty list.
 */
package me.welretor.cache.task;

import java.util.List;

import me.welretor.db.dao.SyncTask;
import me.welretor.model.BaseModel;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class ListCacheTask<T extends BaseModel> extends CacheTask {
    private static final String TAG = ClassNames.getClassName(ListCacheTask.class);
    private boolean forceCache;
    protected final List<T> models;

    public ListCacheTask(SyncTask syncTask, List<T> list, Object... args) {
        super(syncTask, args);
        this.models = list;
        this.forceCache = false;
    }

    /**
     * Returns this, so the call can be chained onto the constructor before submitting.
     */
    public ListCacheTask forceCache() {
        this.forceCache = true;
        return this;
    }

    protected Void execute() throws Exception {
        if (this.models == null || (this.models.isEmpty() && !this.forceCache)) {
            Logger.warn(TAG, dao.getName() + " List is empty...nothing to cache");
            return null;
        }
        dao.syncAll(this.context, this.models, this.args);
        return null;
    }
}
