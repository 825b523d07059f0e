/*
 * Builds plain-text exports of session notes. formatNotes writes a title, content and last-edited
 * block per note, each followed by a dashed separator. createShareIntent wraps any text, such as
 * that output, in a send chooser. createExportIntent asks a document picker for a text file named
 * after the app and carries no note text itself.
 */
package me.welretor.util

import android.content.Context
import android.content.Intent
import java.util.Date
import me.welretor.db.tables.NotesTable
import me.welretor.kcwmh.walmartevents.R

/**
 * Utility class to format, share, and export Notes from Sessions.
 */
object SessionNotesExporter {
  fun formatNotes(context: Context, sessionNoteList: List<NotesTable>): String {
    val sb = StringBuilder()
    for (note in sessionNoteList) {
      sb.append(context.getString(R.string.title_VALUE, note.title))
      sb.append(System.lineSeparator())
      sb.append(context.getString(R.string.notes_VALUE, note.content))
      sb.append(System.lineSeparator())

      // updatedAt is converted with toLong and read as epoch millis. A value that is not a number
      // shows the not-available string instead of failing the whole export.
      val timeString: String =
          try {
            DateUtils2.DateFormatStyle.YEAR_MONTH_DAY.format(
                Date(note.updatedAt.toLong()))
          } catch (e: NumberFormatException) {
            context.getString(R.string.not_available)
          }
      sb.append(context.getString(R.string.last_edited_VALUE, timeString))

      sb.append(System.lineSeparator())
      sb.append("----------------------------------------")
      sb.append(System.lineSeparator())
    }
    return sb.toString()
  }

  fun createShareIntent(notes: String): Intent =
      Intent.createChooser(
          Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, notes)
            type = "text/plain"
          },
          null
      )

  fun createExportIntent(context: Context): Intent =
      Intent().apply {
        action = Intent.ACTION_CREATE_DOCUMENT
        // The filename hint uses the lowercased app name with each run of whitespace replaced by
        // one underscore, so My App becomes my_app.
        putExtra(
            Intent.EXTRA_TITLE,
            context.getString(
                R.string.session_notes_export_filename_hint,
                context.getString(R.string.app_name).lowercase()
                    .replace("\\s+".toRegex(), "_")
            )
        )
        addCategory(Intent.CATEGORY_OPENABLE)
        type = "text/plain"
      }


}
