package me.welretor.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Coroutine scope on the main thread whose job is cancelled by the observer callback in onDestroy; after
 * that, launching in it starts nothing, since the Job is never replaced.
 */
class LifecycleScope :
  DefaultLifecycleObserver,
  CoroutineScope {
  private val job = Job()

  override val coroutineContext: CoroutineContext
    get() = job + Dispatchers.Main

  override fun onDestroy(owner: LifecycleOwner) {
    job.cancel()
  }

  /**
   * Must be called before the lifecycle callback can cancel work; detach stops observing without
   * cancelling.
   */
  fun attach(owner: LifecycleOwner) {
    owner.lifecycle.addObserver(this)
  }

  fun detach(owner: LifecycleOwner) {
    owner.lifecycle.removeObserver(this)
  }
}
