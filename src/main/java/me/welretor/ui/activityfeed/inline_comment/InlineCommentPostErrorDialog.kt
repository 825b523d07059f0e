/*
 * Shows an error dialog saying a comment needs at least one character. The companion's show method
 * first looks up the fragment tag, so only one copy is shown at a time. onCreateDialog builds an
 * AlertDialog from the host activity, and its single button only dismisses the dialog.
 */
package me.welretor.ui.activityfeed.inline_comment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import me.welretor.kcwmh.walmartevents.R

class InlineCommentPostErrorDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context: Context = activity!!
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.Error)
            .setMessage(R.string.Posting_a_comment_requires_at_least_one_character)
            .setPositiveButton(R.string.ok, DismissClickListener)
            .create()

        return builder
    }

    companion object {
        fun show(fragmentManager: FragmentManager) {
            val existing = fragmentManager.findFragmentByTag("InlineCommentPostErrorDialog")
            // The same tag string is used for this lookup and for show, so the two must match.
            // Otherwise repeated failed posts would stack several dialogs.
            if (existing !is InlineCommentPostErrorDialog) {
                InlineCommentPostErrorDialog().show(fragmentManager, "InlineCommentPostErrorDialog")
            }
        }
    }

    /**
     * Stateless, so a single object is shared by every dialog instance.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }
}
