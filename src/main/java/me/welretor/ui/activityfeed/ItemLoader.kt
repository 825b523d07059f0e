package me.welretor.ui.activityfeed

import java.util.concurrent.Executor

/**
 * Runs feed loads on an executor, at most one per load mode at a time: a load asked for while one
 * of the same mode is running is dropped. A load that reports an error is kept, and retry runs it
 * again.
 */
internal class ItemLoader(private val executor: Executor) {

    enum class LoadMode {
        AFTER
    }

    interface LoaderListener {
        /**
         * Starts the load; the load reports its end through the callback, once.
         */
        fun onLoad(callback: LoadCallback)

        interface LoadCallback {
            fun onSuccess()
            fun onError(error: Throwable)
        }
    }

    private val lock = Any()
    private val running = HashSet<LoadMode>()
    private val failed = HashMap<LoadMode, LoaderListener>()

    /**
     * @return false when a load of this mode is already running and this one was dropped
     */
    fun load(mode: LoadMode, listener: LoaderListener): Boolean {
        synchronized(lock) {
            // A second request for a mode that is still running is refused here and never queued.
            if (!running.add(mode)) {
                return false
            }
            // Starting the mode again clears its failed entry, so retry does not run that listener
            // a second time.
            failed.remove(mode)
        }
        // The mode stays in running until the callback reports, not until onLoad returns.
        executor.execute { listener.onLoad(Callback(mode, listener)) }
        return true
    }

    /**
     * Runs again the loads whose last run failed.
     *
     * @return whether any load was started
     */
    fun retry(): Boolean {
        // The map is copied under the lock because load takes the lock again and removes entries
        // from failed.
        val toRetry = synchronized(lock) { HashMap(failed) }
        var started = false
        for ((mode, listener) in toRetry) {
            // load is called before the || so it runs for every mode even once started is true.
            started = load(mode, listener) || started
        }
        return started
    }

    private inner class Callback(
        private val mode: LoadMode,
        private val listener: LoaderListener
    ) : LoaderListener.LoadCallback {
        /**
         * Only the first report ends the load. A later success or error is ignored.
         */
        private var done = false

        override fun onSuccess() {
            finish(null)
        }

        override fun onError(error: Throwable) {
            // Only the listener is kept for retry. The error itself is dropped.
            finish(listener)
        }

        private fun finish(failedListener: LoaderListener?) {
            synchronized(lock) {
                if (done) {
                    return
                }
                done = true
                running.remove(mode)
                if (failedListener != null) {
                    failed[mode] = failedListener
                }
            }
        }
    }
}
