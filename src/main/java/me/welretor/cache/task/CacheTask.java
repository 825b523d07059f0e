/*
 * Serves as the base for a unit of cache work that a CacheExecutor runs; it holds a SyncTask,
 * extra arguments, and the context the executor sets before calling execute.
 */
package me.welretor.cache.task;

import android.content.Context;

import me.welretor.db.dao.SyncTask;

public abstract class CacheTask {
    protected final Object[] args;
    protected Context context;
    protected final SyncTask dao;

    /**
     * Subclasses pass args unchanged to their SyncTask calls.
     */
    public CacheTask(SyncTask syncTask, Object... args) {
        this.dao = syncTask;
        this.args = args;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected abstract Void execute() throws Exception;
}
