/*
 * Runs a splash screen as a state machine published through LiveData. The first call to
 * observeState creates the state holder and starts the startup checks. These report low storage,
 * hand off to performUpgrade, or load stored notes and then ask for either an export or a security
 * update. exportSessionNotes writes the loaded notes to a chosen Uri and reports success through
 * observeExportResult. performUpgrade runs the upgrade on the IO dispatcher, keeps the splash up
 * for about 300 ms at least, then posts FINISHED.
 */
package me.welretor.ui.splashscreen

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.e.a.b.p
import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.welretor.db.AppDatabase
import me.welretor.db.tables.NotesTable
import me.welretor.image.ImageUtils
import me.welretor.util.AppUpgradeHelper
import me.welretor.util.CoroutineViewModel
import me.welretor.util.CryptKeyStore
import me.welretor.util.Logger
import me.welretor.util.SessionNotesExporter

class SplashScreenViewModel(application: Application) : CoroutineViewModel(application) {

    // Outcome of the last session notes export
    private val exportResult = MutableLiveData<Boolean>()
    private val exportResultData: LiveData<Boolean> = exportResult

    enum class SplashState {
        WAITING,
        LOW_DISK,
        SAVE_SESSION_NOTES,
        SECURITY_UPDATE,
        FINISHED
    }

    /**
     * Created only in observeState, so performUpgrade or the checks must not run before that first
     * call, or the lateinit access throws.
     */
    private lateinit var state: MutableLiveData<SplashState>
    /**
     * Set only when the loaded notes are non-empty, so exportSessionNotes is valid only after
     * SAVE_SESSION_NOTES has been posted.
     */
    private lateinit var sessionNotes: ArrayList<NotesTable>

    fun observeExportResult(): LiveData<Boolean> = exportResultData

    fun observeState(): LiveData<SplashState> {
        // Later calls return the same holder, so the startup checks run once per ViewModel.
        if (::state.isInitialized) {
            return state
        }
        state = MutableLiveData()
        runStartupChecks()
        return state
    }

    private fun runStartupChecks() {
        launch {
            // Low storage ends the checks before any upgrade or notes work happens.
            if (ImageUtils.hasLowStorage(app)) {
                state.value = SplashState.LOW_DISK
                return@launch
            }

            if (!AppUpgradeHelper.isUpgradeRequired(app)) {
                performUpgrade()
                return@launch
            }

            val notes = loadSessionNotes()
            // A failed query also returns an empty list, which leads to SECURITY_UPDATE rather
            // than an export prompt.
            if (notes.isEmpty()) {
                state.value = SplashState.SECURITY_UPDATE
            } else {
                sessionNotes = notes
                state.value = SplashState.SAVE_SESSION_NOTES
            }
        }
    }

    fun exportSessionNotes(uri: Uri) {
        launch {
            val success = withContext(Dispatchers.IO) {
                try {
                    val desc = app.contentResolver.openFileDescriptor(uri, "w")
                    // A null descriptor gives false without throwing, and use closes the
                    // descriptor after the write.
                    desc?.use {
                        val stream = BufferedWriter(OutputStreamWriter(FileOutputStream(it.fileDescriptor)))
                        val notes = SessionNotesExporter.formatNotes(app, sessionNotes)
                        stream.write(notes)
                        // The writer is never closed, so this flush is what pushes the buffered
                        // text out before the descriptor closes.
                        stream.flush()
                        true
                    } ?: false
                } catch (e: Exception) {
                    Logger.error("SplashScreenViewModel", "Error exporting notes: ${e.localizedMessage}")
                    false
                }
            }
            exportResult.value = success
        }
    }

    internal suspend fun loadSessionNotes(): ArrayList<NotesTable> {
        return withContext(Dispatchers.IO) {
            // Forced mode stays on for the whole query and is reset only after the database
            // instance is closed.
            CryptKeyStore.setForced(true)
            val list = ArrayList<NotesTable>()
            val db = AppDatabase.getInstance(app)
            try {
                db.query(NotesTable::class.java,
                    p.a().a(NotesTable.table)
                )?.use { cursor ->
                    while (cursor.moveToNext()) {
                        list.add(NotesTable(cursor))
                    }
                }
            } catch (e: Exception) {
                // The error is logged and any rows read so far are still returned.
                Logger.error("SplashScreenViewModel", "Error getting session notes", e)
            }
            // Runs after the catch, so the instance is closed whether or not the query failed.
            AppDatabase.closeInstance()
            CryptKeyStore.setForced(false)
            list
        }
    }

    fun performUpgrade() {
        launch {
            val startTime = System.currentTimeMillis()
            if (AppUpgradeHelper.isUpgradeRequired(app)) {
                withContext(Dispatchers.IO) {
                    if (!app.deleteDatabase("DDSquidDatabase.db")) {
                        Logger.error("SplashScreenViewModel", "Failed to delete squid db")
                    }
                }
            }

            // WAITING is posted before the upgrade work starts, so it is visible while that work
            // runs.
            state.value = SplashState.WAITING

            withContext(Dispatchers.IO) {
                AppUpgradeHelper.runUpgrade(app)
            }

            // Wait out the rest of 300 ms since the start
            val elapsed = System.currentTimeMillis() - startTime
            // If the upgrade took 120 ms, this waits 180 ms; if it took 450 ms, the argument is
            // -150 and delay returns at once.
            delay(300 - elapsed)

            state.value = SplashState.FINISHED
        }
    }

    companion object
}
