/*
 * Gson factory that wraps whatever adapter Gson would otherwise choose for each type. Reading runs
 * a hook after deserialization, while writing passes through unchanged.
 */
package me.welretor.util

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Calls [Releasable.release] on every deserialized object that implements it.
 */
class PostProcessingEnabler :TypeAdapterFactory {
  override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
    // getDelegateAdapter skips this factory, so the wrapper gets the next adapter rather than
    // itself, which avoids endless recursion.
    val delegate = gson.getDelegateAdapter(this, type)
    return PostProcessingTypeAdapter(delegate)
  }

  class PostProcessingTypeAdapter<T>(private val adapter: TypeAdapter<T>) : TypeAdapter<T>() {
    override fun write(out: JsonWriter, value: T) {
      adapter.write(out, value)
    }

    override fun read(reader: JsonReader): T {
      val instance = adapter.read(reader)
      if (instance is Releasable) {
        (instance).release()
      }
      return instance
    }
  }
}
