/*
 * Reads and writes DownloadAppAction as JSON through Moshi. While reading, fromJson records which
 * of the three defaulted fields were present as cleared bits in mask0. After the object closes, it
 * builds the action either through the plain constructor or through the Kotlin defaults
 * constructor, which fills in the missing values. toJson always emits all five keys.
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
class DownloadAppActionJsonAdapter(moshi: Moshi) :
    JsonAdapter<DownloadAppAction>() {
    /**
     * The index that selectName returns follows this order, so dl_url is 0 and time_to_install is
     * 4; reordering the list without changing the when branches would route values to the wrong
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("dl_url", "package_name",
        "open_immediate", "notif_title", "time_to_install")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "downloadUrl")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "openImmediate")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "fileTitle")
    private val nullableTimeAdapter: JsonAdapter<Time?> = moshi.adapter(Time::class.java,
        emptySet(), "timeToInstall")
    /**
     * Holds the defaults constructor after the first reflective lookup, so later reads skip
     * getDeclaredConstructor.
     */
    @Volatile
    private var constructorRef: Constructor<DownloadAppAction>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("DownloadAppAction").append(')')
    }

    override fun fromJson(reader: JsonReader): DownloadAppAction {
        // false is never the final value when the key is missing: bit 2 stays set and the
        // constructor applies the class default, which is true.
        var openImmediate: Boolean? = false
        var downloadUrl: String? = null
        var packageName: String? = null
        var fileTitle: String? = null
        var timeToInstall: Time? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Both required strings reject an explicit JSON null here, while an absent key
                    // is caught later by missingProperty.
                    downloadUrl = stringAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("downloadUrl",
                        "dl_url", reader)
                }
                1 -> {
                    packageName = stringAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("packageName",
                        "package_name", reader)
                }
                2 -> {
                    openImmediate = booleanAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("openImmediate",
                        "open_immediate", reader)
                    // Bit 2 corresponds to openImmediate's position in the constructor, just as
                    // bits 3 and 4 correspond to fileTitle and timeToInstall.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    fileTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    timeToInstall = nullableTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe3 is -1 with bits 2, 3 and 4 cleared (4+8+16 = 28 = 0x1c), meaning all three
        // defaulted keys were seen.
        if (mask0 == 0xffffffe3.toInt()) {
            // All parameters with defaults were present, call the constructor directly.
            return DownloadAppAction(
                downloadUrl = downloadUrl ?: throw MoshiUtil.missingProperty("downloadUrl", "dl_url", reader),
                packageName = packageName ?: throw MoshiUtil.missingProperty("packageName", "package_name", reader),
                openImmediate = openImmediate as Boolean,
                fileTitle = fileTitle,
                timeToInstall = timeToInstall
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<DownloadAppAction> =
                this.constructorRef ?:
                DownloadAppAction::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
                    Time::class.java, Int::class.javaPrimitiveType,
                    MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // For example, {"dl_url":"u","package_name":"p"} leaves mask0 at -1, so openImmediate
            // becomes true and fileTitle and timeToInstall take their defaults.
            return localConstructor.newInstance(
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

    override fun toJson(writer: JsonWriter, value_: DownloadAppAction?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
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
