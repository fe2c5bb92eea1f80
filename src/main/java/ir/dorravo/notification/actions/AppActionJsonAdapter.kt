/*
 * Moshi adapter for AppAction, which has no properties: writing always emits an empty object, and
 * reading consumes any object, ignoring every key, then returns a new AppAction.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * [JsonAdapter] for mapping [AppAction].
 */
internal class AppActionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppAction>() {

    /**
     * An empty option set makes selectName return -1 for every key, so each name and its value are
     * skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    /**
     * Capacity 31 matches the output exactly: 21 + 9 + 1 characters.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("AppAction").append(')')
    }

    override fun toJson(writer: JsonWriter, value: AppAction?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): AppAction {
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
        return AppAction()
    }
}
