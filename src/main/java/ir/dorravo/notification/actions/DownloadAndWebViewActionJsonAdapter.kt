/*
 * Converts between JSON objects and DownloadAndWebViewAction with Moshi. fromJson hands each known
 * key's value to a per-type adapter and clears a bit in mask0 for every parameter with a default
 * that it reads. After the object ends, it calls the constructor directly when all of those keys
 * appeared. Otherwise it calls the synthetic defaults constructor, looked up by reflection once
 * and cached in constructorRef. toJson writes all six keys in a fixed order.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import time.Time
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

// Generated code from Moshi Kotlin codegen.
internal class DownloadAndWebViewActionJsonAdapter(moshi: Moshi) :
    JsonAdapter<DownloadAndWebViewAction>() {
    /**
     * selectName returns a key's position in this list, so url is 0, dl_url is 1 and so on up to
     * time_to_install at 5, and the when branches in fromJson rely on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url", "dl_url",
        "package_name", "open_immediate", "notif_title", "time_to_install")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "webUrl")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "downloadUrl")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "openImmediate")
    private val nullableTimeAdapter: JsonAdapter<Time?> = moshi.adapter(Time::class.java,
        emptySet(), "timeToInstall")
    /**
     * Caches the reflective constructor lookup; concurrent first calls may each look it up and
     * store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<DownloadAndWebViewAction>? = null

    /**
     * 46 is the exact result length: a 21-character prefix, the 24-character class name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("DownloadAndWebViewAction").append(')')
    }

    override fun fromJson(reader: JsonReader): DownloadAndWebViewAction {
        // This false is only a placeholder; if open_immediate is absent, its mask bit stays set
        // and the class's own default is used instead.
        var openImmediate: Boolean? = false
        var webUrl: String? = null
        var downloadUrl: String? = null
        var packageName: String? = null
        var fileTitle: String? = null
        var timeToInstall: Time? = null
        // A set bit marks a parameter, by position, whose default applies; the tracked positions
        // are 0, 3, 4 and 5.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    webUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // An explicit JSON null here throws at once; a missing key is reported only
                    // after the loop, by missingProperty.
                    downloadUrl = stringAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("downloadUrl",
                        "dl_url", reader)
                }
                2 -> {
                    packageName = stringAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("packageName",
                        "package_name", reader)
                }
                3 -> {
                    openImmediate = booleanAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("openImmediate",
                        "open_immediate", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    fileTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    timeToInstall = nullableTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffc6 is -1 with bits 0, 3, 4 and 5 cleared (1+8+16+32 = 0x39), so equality means
        // every defaulted key appeared; a repeated key keeps its last value.
        if (mask0 == 0xffffffc6.toInt()) {
            // All parameters with defaults were present, call the constructor directly.
            return DownloadAndWebViewAction(
                webUrl = webUrl,
                downloadUrl = downloadUrl ?: throw MoshiUtil.missingProperty("downloadUrl", "dl_url", reader),
                packageName = packageName ?: throw MoshiUtil.missingProperty("packageName", "package_name", reader),
                openImmediate = openImmediate as Boolean,
                fileTitle = fileTitle,
                timeToInstall = timeToInstall
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<DownloadAndWebViewAction> =
                this.constructorRef ?:
                DownloadAndWebViewAction::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                    String::class.java, Time::class.java, Int::class.javaPrimitiveType,
                    MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
            // mask0 and null fill the synthetic mask and marker slots; with only dl_url and
            // package_name present, mask0 stays -1 and all four tracked parameters take their
            // defaults.
            return localConstructor.newInstance(
                webUrl,
                downloadUrl ?: throw MoshiUtil.missingProperty("downloadUrl", "dl_url", reader),
                packageName ?: throw MoshiUtil.missingProperty("packageName", "package_name", reader),
                openImmediate,
                fileTitle,
                timeToInstall,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: DownloadAndWebViewAction?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Nullable fields go through the nullable adapters, so a null becomes JSON null unless the
        // writer drops nulls.
        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.webUrl)
        writer.name("dl_url")
        stringAdapter.toJson(writer, value_.downloadUrl)
        writer.name("package_name")
        stringAdapter.toJson(writer, value_.packageName)
        writer.name("open_immediate")
        booleanAdapter.toJson(writer, value_.openImmediate)
        writer.name("notif_title")
        nullableStringAdapter.toJson(writer, value_.fileTitle)
        writer.name("time_to_install")
        nullableTimeAdapter.toJson(writer, value_.timeToInstall)
        writer.endObject()
    }
}
