/*
 * ViewModel that is itself a coroutine scope on the main dispatcher. Its shared Job is cancelled
 * in onCleared, so coroutines launched from it stop with the ViewModel.
 */
package me.welretor.util

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class CoroutineViewModel(application: Application):
    AndroidViewModel(application),
    CoroutineScope {
  protected val app = application
  private val scope = Job()

  override val coroutineContext: CoroutineContext
    get() = scope + Dispatchers.Main


  override fun onCleared() {
    scope.cancel()
  }
}
