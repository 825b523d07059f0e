/*
 * Shows the feed of one hashtag: createIntent stores the tag under
 * ActivityFeedFragment.ARG_HASHTAG with one leading "#" removed, and createDefaultFragment copies
 * it into the arguments of a new ActivityFeedFragment, together with "#tag" under "TITLE". A
 * non-blank hashtag argument makes that fragment load the hashtag's feed.
 */
package me.welretor.ui.activityfeed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import me.welretor.WelreTorApplication
import me.welretor.activity.TabFragmentActivity
import me.welretor.cache.CacheStore
import me.welretor.jobs.JobManagerSingleton

/**
 * The feed of one hashtag, titled "#tag", opened from a hashtag link.
 */
class HashtagFeedFragmentActivity : TabFragmentActivity() {

    /**
     * HashtagFeedFragmentInjector sets this from outside; it stays null until then.
     */
    @JvmField
    var cacheManager: CacheStore? = null

    @JvmField
    var dataStore: JobManagerSingleton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the fields are already set when the base
        // class's onCreate code runs.
        WelreTorApplication.getInstance().appComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun createDefaultFragment(): Fragment {
        val hashtag = intent.getStringExtra(ActivityFeedFragment.ARG_HASHTAG)
        val fragment = ActivityFeedFragment()
        val args = Bundle()
        args.putString(ActivityFeedFragment.ARG_HASHTAG, hashtag)
        // For example, hashtag "events" gives the title "#events", and a null tag gives "#null".
        args.putString("TITLE", "#$hashtag")
        fragment.arguments = args
        return fragment
    }

    companion object {
        /**
         * @param hashtag the tag without its leading "#"
         */
        @JvmStatic
        fun createIntent(context: Context, hashtag: String?): Intent {
            val intent = Intent(context, HashtagFeedFragmentActivity::class.java)
            intent.putExtra(ActivityFeedFragment.ARG_HASHTAG, hashtag?.removePrefix("#"))
            return intent
        }
    }
}
