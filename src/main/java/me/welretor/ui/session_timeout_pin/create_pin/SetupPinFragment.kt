/*
 * Runs a two-step PIN creation screen: the user types a PIN, types it again to confirm, and only a
 * matching pair goes to the view model for encryption. PinEntryView hands each finished entry to
 * handlePinEntry, which keeps the first one in pendingPin and swaps the visible prompts with a
 * short animated transition. The view model's state LiveData drives the rest. Loading shows a
 * progress dialog. Complete closes it, then either reports failure and ends the activity or saves
 * the PIN and passes control to the host activity's biometric setup.
 */
package me.welretor.ui.session_timeout_pin.create_pin

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import me.welretor.StateManager
import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.dialog.LogoutConfirmDialogs
import me.welretor.ui.session_timeout_pin.PinEntryView

class SetupPinFragment : Fragment() {
    private lateinit var rootView : ViewGroup
    private lateinit var titleText : TextView
    private lateinit var subtitleText : TextView
    private lateinit var verifyText : TextView
    private lateinit var errorText : TextView
    private lateinit var pinEntryView : PinEntryView
    private lateinit var toolbar : Toolbar
    /**
     * Runs the delayed prompt changes made in handlePinEntry.
     */
    private val handler = Handler()

    private lateinit var viewModel : SetupPinFragmentViewModel

    /** The first PIN entered, waiting to be confirmed by a second entry. */
    private var pendingPin : String? = null

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the view model and its state survive recreation of the view.
        viewModel = ViewModelProviders.of(this).get(SetupPinFragmentViewModel::class.java)
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?,
                              savedInstanceState : Bundle?) : View {
        val view = inflater.inflate(R.layout.setup_pin_fragment_layout, container, false)

        rootView = view.findViewById(R.id.rootView)
        titleText = view.findViewById(R.id.title)
        subtitleText = view.findViewById(R.id.subtitle)
        verifyText = view.findViewById(R.id.verify)
        errorText = view.findViewById(R.id.error)
        pinEntryView = view.findViewById(R.id.pinEntryView)
        // Every finished PIN is sent to handlePinEntry, which decides whether it is the first
        // entry or the confirmation.
        pinEntryView.pinSubmittedListener = fun(pin : String) {
            handlePinEntry(pin)
        }

        // Tapping anywhere on the background brings the keyboard back for the PIN field.
        rootView.setOnClickListener {
            pinEntryView.showKeyboard()
        }

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.inflateMenu(R.menu.create_pin_activity_menu)
        // Only the logout item does anything, and confirming its dialog finishes the host
        // activity. Returning true marks every menu click as handled.
        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.logout) {
                LogoutConfirmDialogs.showLogoutDialog(activity!!,
                        DialogInterface.OnClickListener { dialog, which -> activity!!.finish() }, null)
            }
            return@setOnMenuItemClickListener true
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState : Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Tied to the view's lifecycle owner, so updates stop when the view is destroyed and the
        // latest state is delivered again when it is recreated.
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                is SetupPinFragmentViewModel.PinSetupState.Loading -> {
                    // Looks up the dialog by tag first, so a Loading state delivered again after
                    // recreation reuses the dialog already shown instead of stacking a second one.
                    val dialog = fragmentManager!!.findFragmentByTag("SettingUpPinDialogFragment") as? ProgressDialogFragment
                            ?: ProgressDialogFragment().also { it.show(fragmentManager!!, "SettingUpPinDialogFragment") }
                    settingUpDialog = dialog
                }

                is SetupPinFragmentViewModel.PinSetupState.Complete -> {
                    (settingUpDialog ?: fragmentManager?.findFragmentByTag("SettingUpPinDialogFragment") as? ProgressDialogFragment)?.dismiss()
                    activity!!.run {
                        // A null result means setup failed: the user sees a short message and the
                        // activity closes without storing anything.
                        if (state.result == null) {
                            Toast.makeText(this,
                                    this@SetupPinFragment.getString(R.string.pin_setup_failed),
                                    Toast.LENGTH_SHORT).show()
                            finish()
                            return@run
                        }

                        // The PIN is saved before the interaction time is updated and biometrics
                        // are offered. The cast below requires the host to be a CreatePinActivity.
                        pinEntryView.hideKeyboard()
                        StateManager.setSessionTimeoutPin(this, state.result)
                        // making the PIN is the user's last interaction: the timeout counts from here
                        StateManager.updateLastUserInteractionTime(this)
                        (this as CreatePinActivity).offerBiometricSetup()
                    }
                }
            }
        })
    }

    /**
     * Holds the dialog shown for Loading so Complete can dismiss it directly. It is null in a
     * fresh fragment instance, which is why Complete falls back to the tag lookup.
     */
    private var settingUpDialog : ProgressDialogFragment? = null

    /**
     * Example: entering 1234 stores it and, 200 ms later, shows the verify prompt. Entering 1234
     * again calls encryptPin. Entering 1243 instead restores the title and subtitle and shows the
     * error, again after 200 ms.
     */
    private fun handlePinEntry(pin : String) {
        if (pendingPin == null) {
            pendingPin = pin
            handler.postDelayed({
                TransitionManager.beginDelayedTransition(rootView, AutoTransition()
                        .setOrdering(TransitionSet.ORDERING_TOGETHER)
                        .setDuration(300))
                titleText.visibility = View.GONE
                subtitleText.visibility = View.GONE
                errorText.visibility = View.GONE
                verifyText.visibility = View.VISIBLE
                pinEntryView.clearPin()
            }, 200)
            return
        }

        if (pin == pendingPin) {
            viewModel.encryptPin(pin)
        } else {
            handler.postDelayed({
                TransitionManager.beginDelayedTransition(rootView, AutoTransition()
                        .setOrdering(TransitionSet.ORDERING_TOGETHER)
                        .setDuration(300))

                titleText.visibility = View.VISIBLE
                subtitleText.visibility = View.VISIBLE
                verifyText.visibility = View.GONE
                errorText.visibility = View.VISIBLE
                pinEntryView.clearPin()
            }, 200)
        }

        // Reached only on the second entry, whether it matched or not. After a mismatch, the next
        // PIN entered counts as a new first entry.
        pendingPin = null
    }

    companion object
}
