/*
 * Poll states: not started, ongoing or closed, the latter two tracking answered.
 */
package me.welretor.model

sealed class ExtensionStatus {
    object NotStarted: ExtensionStatus()
    data class OnGoing(val answered: Boolean): ExtensionStatus()
    data class Closed(val answered: Boolean): ExtensionStatus()
}
