/*
 * Callback that receives a single changed String value.
 */
package me.welretor.ui.user.profilev2

interface ProfileValueListener {
  fun onValueChanged(value: String)
}
