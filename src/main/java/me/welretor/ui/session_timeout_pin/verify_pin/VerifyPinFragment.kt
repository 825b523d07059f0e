/*
 * Checks a typed pin against the stored pin that the view model publishes through pinLiveData,
 * then finishes the host activity with RESULT_OK or RESULT_CANCELED. Each submission runs in a
 * coroutine that waits on an IO thread for a one-shot latch. The observer releases that latch once
 * it has saved the loaded pin, so a pin typed early still waits. A per-app attempt counter in
 * AppPreferences drops by one for each wrong pin, and at zero the check fails. Finishing or
 * logging out resets the counter to 3. When allowed, a button starts authentication on the host
 * BiometricAuthActivity, and this fragment receives its callbacks.
 */
package me.welretor.ui.session_timeout_pin.verify_pin

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.welretor.AppPreferences
import me.welretor.events.StickyFlagEvent
import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.dialog.LogoutConfirmDialogs
import me.welretor.ui.logout.LogoutActivity
import me.welretor.ui.session_timeout_pin.BiometricAuthActivity
import me.welretor.ui.session_timeout_pin.BiometricAuthActivity.BiometricAuthListener
import me.welretor.ui.session_timeout_pin.PinEntryView
import me.welretor.util.BiometricSupport
import me.welretor.util.LifecycleScope
import java.util.concurrent.CountDownLatch

class VerifyPinFragment : Fragment(), BiometricAuthListener {

    companion object {
        private const val KEY_SHOULD_HIDE_UNLOCK_BUTTON = "key_should_hide_unlock_button"

        /**
         * The flag lives in arguments so it survives recreation, and onCreateView reads arguments
         * with !!, so instances should come from here.
         */
        fun newInstance(hideUnlockButton: Boolean): Fragment {
            val fragment = VerifyPinFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(KEY_SHOULD_HIDE_UNLOCK_BUTTON, hideUnlockButton)
            }
            return fragment
        }
    }

    private lateinit var viewModel: VerifyPinFragmentViewModel
    private val lifecycleScope = LifecycleScope()
    private val handler = Handler()
    /**
     * Counted down on the first Finished result only. Later results just overwrite lastResult, and
     * await returns at once from then on.
     */
    private val latch = CountDownLatch(1)
    /**
     * A null value is treated as a failed check on submission.
     */
    private var lastResult: String? = null

    private lateinit var rootView: ViewGroup
    private lateinit var pinEntryView: PinEntryView
    private lateinit var errorText: TextView
    private lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(VerifyPinFragmentViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.verify_pin_fragment_layout, container, false)

        rootView = view.findViewById(R.id.rootView)
        errorText = view.findViewById(R.id.error)
        pinEntryView = view.findViewById(R.id.pinEntryView)
        pinEntryView.pinSubmittedListener = { submittedPin: String ->
            lifecycleScope.launch {
                // wait in the background until the stored pin has been loaded
                val result = withContext(Dispatchers.IO) {
                    try {
                        // Blocks an IO thread, not the main thread. If interrupted, lastResult is
                        // read as it is and may still be null.
                        latch.await()
                    } catch (e: InterruptedException) {
                        // do nothing
                    }
                    lastResult
                }

                // No stored pin ends the check as a failure without comparing.
                if (result == null) {
                    finishWithResult(false)
                } else {
                    verifyPin(submittedPin, result)
                }
            }
        }
        rootView.setOnClickListener { pinEntryView.showKeyboard() }
        // The stored counter is reset to 3 and falls by one per wrong pin, and the shown number is
        // 3 minus it. For example, stored 2 shows 1. At 3 or more the text is INVISIBLE, so it
        // keeps its layout space.
        val failedAttempts = getFailedAttempts()
        if (failedAttempts < 3) {
            val remaining = 3 - failedAttempts
            errorText.text = resources.getQuantityString(R.plurals.failed_pin_code_attempts, remaining, remaining)
            errorText.visibility = View.VISIBLE
        } else {
            errorText.text = resources.getQuantityString(R.plurals.failed_pin_code_attempts, 1, 1)
            errorText.visibility = View.INVISIBLE
        }

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.inflateMenu(R.menu.create_pin_activity_menu)
        toolbar.setOnMenuItemClickListener { menuItem: MenuItem ->
            if (menuItem.itemId == R.id.logout) {
                // activity!! throws if the fragment is detached. Confirming the dialog runs
                // launchLogout.
                LogoutConfirmDialogs.showLogoutDialog(activity!!, DialogInterface.OnClickListener { _, _ -> launchLogout() }, null)
            }
            true
        }

        val btnUnlockWithBiometrics: TextView = view.findViewById(R.id.btnUnlockWithBiometrics)

        val args = arguments!!
        // A missing flag means show. Even then the button appears only if biometrics are enabled
        // and available.
        if (args.getBoolean(KEY_SHOULD_HIDE_UNLOCK_BUTTON, false)) {
            btnUnlockWithBiometrics.visibility = View.GONE
        } else {
            if (AppPreferences.isBiometricAuthEnabled(context!!) && BiometricSupport.isBiometricOrFingerprintAvailable(context!!)) {
                btnUnlockWithBiometrics.setOnClickListener {
                    (activity as BiometricAuthActivity).setAuthListener(this@VerifyPinFragment)
                    (activity as BiometricAuthActivity).startAuthentication()
                }
            } else {
                btnUnlockWithBiometrics.visibility = View.GONE
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with detach in onDestroyView.
        lifecycleScope.attach(viewLifecycleOwner)

        viewModel.pinLiveData.observe(viewLifecycleOwner, Observer { pinVerificationResult ->
            if (pinVerificationResult == null || pinVerificationResult is PinVerificationResult.Cancelled) return@Observer

            (pinVerificationResult as? PinVerificationResult.Finished)?.let { result ->
                lastResult = result.result
                latch.countDown()
            }
        })
    }

    override fun onDestroyView() {
        lifecycleScope.detach(viewLifecycleOwner)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Posted so the keyboard is requested after onResume returns.
        handler.post {
            pinEntryView.showKeyboard()
        }
    }

    private fun getFailedAttempts(): Int {
        return AppPreferences.getPinEntryAttempts(activity!!)
    }

    private fun saveFailedAttempts(failedAttempts: Int) {
        AppPreferences.setPinEntryAttempts(activity!!, failedAttempts)
    }

    private fun verifyPin(submittedPin: String, storedPin: String) {
        // Plain string equality of the typed and stored pins.
        if (submittedPin == storedPin) {
            finishWithResult(true)
        } else {
            // Traced: stored 3 becomes 2 and is saved, showing 1. Stored 2 becomes 1, showing 2.
            // Stored 1 becomes 0 and ends as a failure, with no save here because finishWithResult
            // stores 3.
            val failedAttempts = getFailedAttempts() - 1
            if (failedAttempts == 0) {
                finishWithResult(false)
            } else {
                saveFailedAttempts(failedAttempts)
                val finalFailedAttempts = 3 - failedAttempts
                // show the error after a short delay
                handler.postDelayed({
                    TransitionManager.beginDelayedTransition(rootView, TransitionSet().apply {
                        addTransition(Fade(Fade.OUT))
                        addTransition(Fade(Fade.IN))
                        setOrdering(TransitionSet.ORDERING_TOGETHER)
                        setDuration(300)
                    })
                    errorText.text = resources.getQuantityString(R.plurals.failed_pin_code_attempts, finalFailedAttempts, finalFailedAttempts)
                    errorText.visibility = View.VISIBLE
                    // Empties the field for the next try.
                    pinEntryView.clearPin()
                }, 200)
            }
        }
    }

    /**
     * Runs for both outcomes: it records interaction time, posts success as a StickyFlagEvent,
     * sets the activity result and finishes. It then resets the counter so the next lock screen
     * starts with 3.
     */
    private fun finishWithResult(success: Boolean) {
        AppPreferences.updateLastUserInteractionTime(context!!)
        val flag: Int
        if (success) {
            flag = Activity.RESULT_OK
        } else {
            flag = Activity.RESULT_CANCELED
        }
        StickyFlagEvent.post(success)
        // If the fragment is detached, no result is set and nothing finishes.
        activity?.let {
            it.setResult(flag)
            // finish only schedules teardown, so the lines below still run.
            it.finish()
        }
        saveFailedAttempts(3)
        pinEntryView.hideKeyboard()
    }

    private fun launchLogout() {
        // The logout intent gets false. This activity is not finished here, but the counter is
        // still reset to 3.
        startActivity(LogoutActivity.createIntentWithTimeout(activity!!, false))
        saveFailedAttempts(3)
        pinEntryView.hideKeyboard()
    }

    // region -- BiometricAuthListener

    override fun onAuthError(errorCode: Int, errorString: CharSequence) {
        // Only reports the error. The user stays on pin entry.
        Toast.makeText(activity!!, errorString.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onAuthSucceeded() {
        finishWithResult(true)
    }

    /**
     * Cancelling leaves the user on pin entry with no change to the counter.
     */
    override fun onAuthCancelled() {
        // do nothing
    }

    // endregion -- BiometricAuthListener

}
