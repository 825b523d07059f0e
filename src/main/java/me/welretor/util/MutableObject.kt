/*
 * Holder whose value can be reassigned, equal to another holder when their values match.
 */
package me.welretor.util

data class MutableObject<T>(var value: T)
