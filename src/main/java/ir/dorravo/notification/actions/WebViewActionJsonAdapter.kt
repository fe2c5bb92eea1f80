/*
 * Converts WebViewAction to and from a JSON object whose url key maps to the webUrl property.
 * fromJson tracks whether url appeared by clearing bit 0 of mask0. When url is present, it calls
 * the constructor directly. When url is absent, it calls the default-argument constructor through
 * reflection so that webUrl takes its declared default.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util as MoshiUtil

internal class WebViewActionJsonAdapter(moshi: Moshi) : JsonAdapter<WebViewAction>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "webUrl")

    @Volatile
    private var constructorRef: Constructor<WebViewAction>? = null

    override fun fromJson(reader: JsonReader): WebViewAction {
        var webUrl: String? = null
        // Starts with every bit set, and bit 0 is cleared only when url is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    webUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"url": "x"}, bit 0 is cleared and the mask is 0xfffffffe, so the direct constructor
        // is used. For {}, the mask stays -1 and the reflective constructor receives the mask, so
        // the default applies.
        return if (mask0 == 0xfffffffe.toInt()) {
            WebViewAction(webUrl)
        } else {
            (constructorRef ?: WebViewAction::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }).newInstance(webUrl, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: WebViewAction?) {
        // Null values are rejected here, so callers must wrap this adapter with nullSafe() to
        // accept them.
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.webUrl)
        writer.endObject()
    }

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("WebViewAction").append(')')
    }
}
