/*
 * Moshi adapter that maps DismissAction to and from an empty JSON object. Any keys in the input
 * are read past and dropped, and every read yields a fresh instance.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * [JsonAdapter] for mapping [DismissAction].
 */
internal class DismissActionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DismissAction>() {

    /**
     * With no registered names, selectName returns -1 and each key takes the skip branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    /**
     * 35 = 21 prefix characters + 13 for DismissAction + 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("DismissAction").append(')')
    }

    override fun toJson(writer: JsonWriter, value: DismissAction?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): DismissAction {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DismissAction()
    }
}
