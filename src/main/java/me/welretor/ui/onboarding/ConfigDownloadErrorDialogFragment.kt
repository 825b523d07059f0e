/*
 * Shows an alert saying event details could not be retrieved; OK just dismisses it. Callers use
 * the companion's show, which checks a fixed tag so repeated errors don't stack dialogs.
 */
package me.welretor.ui.onboarding

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import me.welretor.kcwmh.walmartevents.R

/**
 * Dialog to show on an error during the config download portion of the onboarding process
 */
class ConfigDownloadErrorDialogFragment: DialogFragment() {

     override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
          return AlertDialog.Builder(activity!!)
                    .setMessage(R.string.Error_retrieving_event_details_period_Check_your_internet_connection_and_try_again)
                    .setPositiveButton(R.string.ok, { _, _ ->
                         dismiss()
                    })
                    .create()
          }

     companion object {
          fun show(fm: FragmentManager) {
               val tag = "ConfigDownloadErrorDialog"
               // Any fragment already registered under the tag counts as a dialog on screen, so
               // nothing new is added.
               if (fm.findFragmentByTag(tag) as ConfigDownloadErrorDialogFragment? == null) {
                    ConfigDownloadErrorDialogFragment().show(fm, tag)
               }
          }
     }

}
