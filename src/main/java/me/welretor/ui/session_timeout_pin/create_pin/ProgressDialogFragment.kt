/*
 * Shows a setting-up-PIN message in a progress layout inside a dialog the user cannot dismiss.
 */
package me.welretor.ui.session_timeout_pin.create_pin

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import me.welretor.kcwmh.walmartevents.R

class ProgressDialogFragment : DialogFragment() {

    companion object {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val message = LayoutInflater.from(activity!!).inflate(R.layout.progress_dialog, null)
        message.findViewById<TextView>(com.facebook.react.R.id.message).text = getString(R.string.setting_up_pin)
        // Set on the fragment as well as the builder, so neither back nor an outside tap closes
        // the dialog.
        isCancelable = false
        return AlertDialog.Builder(activity!!)
                .setView(message)
                .setCancelable(false)
                .create()
    }
}
