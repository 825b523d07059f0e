package me.welretor.api.callback

/**
 * Listener for when a logout api request finishes (error or success)
 */
interface LogoutListener {
    /**
     * Called exactly once per request, from either the success or the error path.
     */
    fun onLogoutCompleted()
}
