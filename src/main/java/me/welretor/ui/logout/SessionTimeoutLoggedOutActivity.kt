/*
 * Shows a non-cancelable logged-out alert over a generic splash layout, and when the user taps OK
 * it starts the onboarding flow and finishes itself. The activity adds the dialog fragment only on
 * a fresh start. The fragment's button listener casts its host and calls the private launch
 * method, so the fragment only works inside this activity.
 */
package me.welretor.ui.logout

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.onboarding.OnBoardingFlowActivity

/**
 * A splashy screen/dialog for showing the user that they've been logged out. Finish to
 * launch the onboarding flow
 */
class SessionTimeoutLoggedOutActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.generic_splashy_screen_layout)
        // Skipped on recreation because the fragment manager restores the dialog already shown,
        // and showing it again would stack a second copy.
        if (savedInstanceState == null) {
            LoggedOutDialogFragment().show(supportFragmentManager, null)
        }
    }

    private fun launchOnboarding() {
        startActivity(OnBoardingFlowActivity.createIntent(this))
        finish()
        // Called after finish so that leaving this screen uses these slide animations.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

    class LoggedOutDialogFragment: DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Together with setCancelable(false) below, back presses and outside taps can't close
            // the dialog, so OK is the only exit.
            isCancelable = false
            return AlertDialog.Builder(context!!)
                    .setTitle(getString(R.string.Unable_to_Authenticate))
                    .setMessage(getString(R.string.session_timeout_logout_dialog_message))
                    .setPositiveButton(android.R.string.ok, { _, _ ->
                        (activity as SessionTimeoutLoggedOutActivity).launchOnboarding()
                    })
                    .setCancelable(false)
                    .create()
        }
    }
}
