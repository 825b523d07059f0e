/*
 * Adapts a Kotlin lambda to Runnable so it can be posted or scheduled.
 */
package me.welretor.ui.activityfeed.inline_comment

internal class FunctionRunnable(private val function: () -> Unit): Runnable {
    override fun run() {
        function.invoke()
    }
}
