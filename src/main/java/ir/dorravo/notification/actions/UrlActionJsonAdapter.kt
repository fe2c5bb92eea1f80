/*
 * Reads and writes UrlAction as a JSON object holding only the url key. Unknown keys are skipped,
 * and a missing url leaves the value null. The fields that UrlAction inherits from IntentAction
 * are never read or written by this adapter.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class UrlActionJsonAdapter(moshi: Moshi) : JsonAdapter<UrlAction>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "url")

    override fun fromJson(reader: JsonReader): UrlAction {
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If url appears more than once, the last value wins, and an explicit JSON null
                // stores null.
                0 -> url = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No mask is needed, because the constructor's single parameter has no default.
        return UrlAction(url)
    }

    override fun toJson(writer: JsonWriter, value: UrlAction?) {
        // Null values are rejected here, so callers must wrap this adapter with nullSafe() to
        // accept them.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("UrlAction").append(')')
    }
}
