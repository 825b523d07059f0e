/*
 * Hook called by PostProcessingTypeAdapter right after Gson reads an instance.
 */
package me.welretor.util

interface Releasable {
  fun release()
}
