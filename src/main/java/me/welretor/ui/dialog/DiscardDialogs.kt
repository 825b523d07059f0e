/*
 * Shows a confirm-or-cancel dialog before the user leaves inline commenting, and broadcasts the
 * choice as an event carrying true for OK and false for Cancel. The companion show method is the
 * entry point: it adds the fragment under a fixed tag, and onCreateDialog then builds it into an
 * AlertDialog.
 */
package me.welretor.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import me.welretor.events.PromptUserBeforeClosingInlineCommentingDialogEvent
import me.welretor.kcwmh.walmartevents.R

class DiscardDialogs : DialogFragment() {
    companion object {
        fun show(fm: FragmentManager) {
            // Looking up the fixed tag first keeps a second copy of the dialog from being added
            // while one is already showing.
            if (fm.findFragmentByTag("PromptUserBeforeClosingInlineCommentingDialog") == null) {
                DiscardDialogs().show(fm, "PromptUserBeforeClosingInlineCommentingDialog")
            }
        }
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val context = activity!!
        val dialog = AlertDialog.Builder(context)
            .setMessage(R.string.Are_you_sure_you_want_to_exit_commenting_QUESTIONMARK_All_progress_will_be_lost)
            .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { _, _ ->
                PromptUserBeforeClosingInlineCommentingDialogEvent.post(true)
                dismiss()

            })
            .setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { _, _ ->
                PromptUserBeforeClosingInlineCommentingDialogEvent.post(false)
                dismiss()
            })
            .create()

        return dialog
    }

}
