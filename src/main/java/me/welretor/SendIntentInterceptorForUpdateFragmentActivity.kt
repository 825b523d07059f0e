/*
 * Forwards the intent that started this screen on to UpdateFragmentActivity, but only once the
 * database is ready. If it is not ready, it first runs the onboarding flow with a decrypt request
 * and waits for its result. It forwards only on RESULT_OK, and it finishes in every case.
 */
package me.welretor

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import me.welretor.ui.UpdateFragmentActivity
import me.welretor.ui.onboarding.OnBoardingFlowActivity
import me.welretor.util.session.SessionAware

class SendIntentInterceptorForUpdateFragmentActivity : AppCompatActivity(), SessionAware {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (WelreTorApplication.isDatabaseReady()) {
            launchUpdateFragment()
            finish()
        } else {
            val intent = OnBoardingFlowActivity.createIntent(this, false)
            intent.putExtra("DECRYPT_APP_REQUEST", true)
            // Request code 800 is the value onActivityResult checks before forwarding.
            startActivityForResult(intent, 800)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == 800) {
            launchUpdateFragment()
        }

        // Finishing on any result means a cancelled onboarding drops the incoming intent.
        finish()
    }

    private fun launchUpdateFragment() {
        // The copy keeps the original action, data and extras, while the next line points it
        // explicitly at UpdateFragmentActivity.
        val intent = Intent(getIntent())
        intent.component = ComponentName(this, UpdateFragmentActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    companion object
}
