/*
 * Writes one model through the SyncTask's sync with the task's context and args, and skips with a
 * warning when the model is null.
 */
package me.welretor.cache.task;

import me.welretor.db.dao.SyncTask;
import me.welretor.model.BaseModel;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class ObjectCacheTask<T extends BaseModel> extends CacheTask {
    private static final String TAG = ClassNames.getClassName(ObjectCacheTask.class);
    protected final T model;

    public ObjectCacheTask(SyncTask syncTask, T baseModel, Object... args) {
        super(syncTask, args);
        this.model = baseModel;
    }

    /**
     * context must already be set; CacheExecutor.submit sets it before queueing.
     */
    protected Void execute() throws Exception {
        if (this.model == null) {
            Logger.warn(TAG, dao.getName() + " is null...nothing to cache");
            return null;
        }
        dao.sync(this.context, this.model, this.args);
        return null;
    }
}
