package me.welretor.ui.splashscreen.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import me.welretor.events.FlagEvent
import me.welretor.kcwmh.walmartevents.R

/**
 * A dialog shown when an attempt to detect device root succeeds
 */
class RootDetectedDialogFragment : DialogFragment() {
  /**
   * Builds a yes/no alert whose choice is posted with FlagEvent.post; the dialog is dismissed
   * before the flag is set in either branch.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return AlertDialog.Builder(activity!!)
        .setTitle(getString(R.string.Root_Detected))
        .setMessage(R.string.root_warning_message)
        .setPositiveButton(R.string.yes) { _, _ ->
          dismiss()
          // Yes records true, so the flag tells whether the user chose to continue on a rooted
          // device.
          FlagEvent.post(true)
        }
        .setNegativeButton(R.string.no) { _, _ ->
          dismiss()
          FlagEvent.post(false)
        }
        .create()
  }

  companion object RootDetectedDialogCompanion {
    @JvmStatic
    fun showIfNeeded(fm: FragmentManager) {
      // The fixed tag is the only guard against stacking a second copy of this dialog when the
      // check runs again.
      if (fm.findFragmentByTag("RootDetectedDialogFragment") as RootDetectedDialogFragment? == null) {
        RootDetectedDialogFragment().show(fm, "RootDetectedDialogFragment")
      }
    }
  }
}
