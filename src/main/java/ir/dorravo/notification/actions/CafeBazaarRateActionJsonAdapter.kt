/*
 * Moshi adapter for CafeBazaarRateAction that treats it as having no fields: toJson writes an
 * empty object and fromJson skips every key of the incoming object before returning a new
 * instance.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * [JsonAdapter] for mapping [CafeBazaarRateAction].
 */
internal class CafeBazaarRateActionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CafeBazaarRateAction>() {

    /**
     * With no names registered, selectName yields -1 for each key, routing it to the skip branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    /**
     * 42 = 21 for the prefix + 20 for the class name + 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("CafeBazaarRateAction").append(')')
    }

    override fun toJson(writer: JsonWriter, value: CafeBazaarRateAction?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): CafeBazaarRateAction {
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
        return CafeBazaarRateAction()
    }
}
