/*
 * Presents a queue of unpresented landing pages one at a time, each hosted in a React plugin
 * fragment, and finishes with a result once the queue is empty. The queue comes from the landing
 * page manager on a fresh start and is rebuilt from saved page URLs after recreation. A dismiss
 * event from the event bus flags the head page as presented, removes it, and then either shows the
 * next page or finishes. Back presses are ignored, so a page can be left only by dismissing it or
 * through the extension-error broadcast.
 */
package me.welretor.ui.onboarding

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import java.util.LinkedList
import me.welretor.activity.SessionTimeoutActivity
import me.welretor.api.impl.deeplink.DeepLinkRouter
import me.welretor.events.DismissLandingPageEvent
import me.welretor.kcwmh.walmartevents.R
import me.welretor.reactsdk.ReactPluginFragment
import me.welretor.reactsdk.model.ExtensionInfo
import me.welretor.util.LandingPageManager
import me.welretor.util.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LandingPagesActivity: SessionTimeoutActivity(), DefaultHardwareBackBtnHandler {

    companion object {
        private const val KEY_LANDING_PAGES = "KEY_LANDING_PAGES"
    }

    /**
     * The head of the queue is the page on screen, and every method that touches the queue reads
     * or removes only that head.
     */
    private lateinit var landingPages: LinkedList<ExtensionInfo>
    private lateinit var reactExtensionErrorIntentFilter: IntentFilter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing_pages)

        reactExtensionErrorIntentFilter = IntentFilter(ReactPluginFragment.getErrorAction(this))

        if (savedInstanceState == null) {
            this.landingPages = LinkedList(LandingPageManager.INST.getUnpresentedLandingPages(this))
            if (landingPages.isEmpty()) {
                Logger.warn("We launched the landing pages activity but there aren't any landing pages. This shouldn't happen, but just in case let them pass on through")
                // Reports RESULT_OK and marks the pages as presented, even though nothing was
                // shown.
                finishWithResult(true)
            } else {
                val fragment = ReactPluginFragment.newInstance(landingPages.first)
                // Uses add because the container is empty on a fresh start; later pages use
                // replace.
                supportFragmentManager.beginTransaction().add(R.id.fragment_root, fragment).commit()
            }
        } else {
            // After recreation the fragment manager restores the visible fragment itself, so only
            // the queue is rebuilt from the saved URLs.
            val landingPageIds = savedInstanceState.getStringArrayList(KEY_LANDING_PAGES)
            if (landingPageIds?.isNotEmpty() == true) {
                this.landingPages = LinkedList(LandingPageManager.INST.getLandingPages(this, landingPageIds))
            } else {
                //This shouldn't happen; finish without presenting the pages
                finishWithResult(false)
            }
        }
    }

    override fun onStart() {
        EventBus.getDefault().register(this)
        // Registered only while started, so error broadcasts sent while the activity is stopped
        // are not received.
        registerReceiver(exitReceiver, reactExtensionErrorIntentFilter)
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(exitReceiver)
    }

    /**
     * Delivered on the main thread, so the fragment transaction that follows runs on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DismissLandingPageEvent) {
        completeCurrentPage(event.isPermanent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only URLs are saved; on restore, getLandingPages maps them back to ExtensionInfo.
        val landingPageIds = landingPages.map { it.url }
        outState.putStringArrayList(KEY_LANDING_PAGES, ArrayList(landingPageIds))
    }

    private fun completeCurrentPage(permanently: Boolean) {
        val landingPage = landingPages.first
        // Flags the page by URL before it is removed, passing on the event's permanence choice.
        LandingPageManager.INST.putPresentedFlag(this, landingPage.url, permanently)
        shouldRedirectToLogin()
    }

    private fun shouldRedirectToLogin() {
        // Removes the page just completed. For example, with three queued pages the first
        // dismissal leaves two and replaces the fragment with the new head.
        landingPages.poll()
        if (landingPages.isEmpty()) {
            finishWithResult(true)
        } else {
            val fragment = ReactPluginFragment.newInstance(landingPages.first)
            supportFragmentManager.beginTransaction().replace(R.id.fragment_root, fragment).commit()
        }
    }

    private fun finishWithResult(presentedToUser: Boolean) {
        // The outcome goes both to the manager and to the activity result: true gives RESULT_OK,
        // false gives RESULT_CANCELED.
        LandingPageManager.INST.setLandingPagesPresentedToUser(presentedToUser)
        setResult(if (presentedToUser) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    private val exitReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            //On an extension error, leave the event after 3 seconds
            Toast.makeText(this@LandingPagesActivity,R.string.Exiting_Event_ellipsis,Toast.LENGTH_SHORT).show()
            // Delays the onboarding intent by 3000 ms so the toast can be read; this activity is
            // not finished here.
            Handler().postDelayed({
                startActivity(DeepLinkRouter.createOnboardingIntent(this@LandingPagesActivity))
            },3000)
        }
    }

    /**
     * Left empty so React's back handling never falls back to closing this activity.
     */
    override fun invokeDefaultOnBackPressed() {
        //Do nothing
    }

    override fun onBackPressed() {
        //Do nothing
    }
}
