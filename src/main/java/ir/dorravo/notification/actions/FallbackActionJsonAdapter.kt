/*
 * Reads and writes FallbackAction as an empty JSON object. fromJson consumes and discards every
 * key, then returns a new instance. toJson writes {}.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

// Generated code from Moshi Kotlin codegen.
class FallbackActionJsonAdapter(moshi: Moshi) : JsonAdapter<FallbackAction>()
    {
    /**
     * With no names in the list, selectName returns -1 for every key, so each key and its value is
     * skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("FallbackAction").append(')')
    }

    override fun fromJson(reader: JsonReader): FallbackAction {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The JSON content is never used, so any object, including an empty one, yields a fresh
        // action.
        return FallbackAction()
    }

    override fun toJson(writer: JsonWriter, value_: FallbackAction?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }
}
