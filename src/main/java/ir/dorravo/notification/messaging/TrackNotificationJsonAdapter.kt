/*
 * Reads and writes TrackNotification JSON. Action, trackId and data are passed to the constructor,
 * while id, signature, time and type are set on the built object afterwards. fromJson collects
 * each key into a local and records in mask0 whether data appeared. It then picks either the
 * primary constructor or the cached synthetic default-argument constructor. toJson always writes
 * all seven keys through the same adapters the reader uses.
 */
package ir.dorravo.notification.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import time.Time
import com.squareup.moshi.internal.Util as MoshiUtil

/**
 * [JsonAdapter] for mapping [TrackNotification].
 */
class TrackNotificationJsonAdapter(moshi: Moshi) : JsonAdapter<TrackNotification>() {

    @Volatile
    private var constructorRef: Constructor<TrackNotification>? = null

    /**
     * selectName returns each key's index in this list, which the when branches below match;
     * unlisted keys give -1.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("action", "trackId", "data", "id", "signature", "time", "type")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
            moshi.adapter(
                    Types.newParameterizedType(
                            Map::class.java,
                            String::class.java,
                            String::class.java
                    ),
                    emptySet(), "data"
            )

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "signature")

    private val timeAdapter: JsonAdapter<Time> =
            moshi.adapter(Time::class.java, emptySet(), "time")

    override fun fromJson(reader: JsonReader): TrackNotification {
        var name: String? = null
        var messageId: String? = null
        var data: Map<String, String>? = null
        var id: String? = null
        var signature: String? = null
        // Separates an absent "signature" from an explicit null one, since both leave signature
        // null.
        var signatureSet = false
        var time: Time? = null
        var type: String? = null
        // All bits set (-1). Only bit 2, for data, is ever cleared, because data is the one
        // constructor parameter with a default.
        var mask0 = 0xffffffff.toInt()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // name, messageId, id, time and type reject an explicit null with
                    // unexpectedNull. A missing action or trackId fails later with
                    // missingProperty, while a missing id, time or type keeps the object's current
                    // value.
                    name = stringAdapter.fromJson(reader)
                            ?: throw MoshiUtil.unexpectedNull("name", "action", reader)
                }
                1 -> {
                    messageId = stringAdapter.fromJson(reader)
                            ?: throw MoshiUtil.unexpectedNull("messageId", "trackId", reader)
                }
                2 -> {
                    data = nullableMapOfStringStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    id = stringAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("id", "id", reader)
                }
                4 -> {
                    signature = nullableStringAdapter.fromJson(reader)
                    signatureSet = true
                }
                5 -> {
                    time = timeAdapter.fromJson(reader)
                            ?: throw MoshiUtil.unexpectedNull("time", "time", reader)
                }
                6 -> {
                    type = stringAdapter.fromJson(reader)
                            ?: throw MoshiUtil.unexpectedNull("type", "type", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffb is -1 with bit 2 cleared, meaning data was present (possibly as null), so the
        // primary constructor receives it exactly as read.
        val localResult = if (mask0 == 0xfffffffb.toInt()) {
            TrackNotification(
                    name ?: throw MoshiUtil.missingProperty("name", "action", reader),
                    messageId ?: throw MoshiUtil.missingProperty("messageId", "trackId", reader), data
            )
        } else {
            val localConstructor: Constructor<TrackNotification> = this.constructorRef
                    ?: TrackNotification::class.java.getDeclaredConstructor(
                            String::class.java,
                            String::class.java, Map::class.java,
                            Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // mask0 is still -1 here, which tells the synthetic constructor to use data's default;
            // the trailing null fills its marker slot.
            localConstructor.newInstance(
                    name ?: throw MoshiUtil.missingProperty("name", "action", reader),
                    messageId ?: throw MoshiUtil.missingProperty("messageId", "trackId", reader),  data,
                    mask0, null
            )
        }
        // These are assigned after construction because they are not constructor parameters; a key
        // absent from the JSON leaves the value the object already had.
        localResult.apply {
            this.id = id ?: this.id
        }.apply {
            // An explicit null signature overwrites the current value, unlike id, time and type,
            // where null means keep it.
            this.signature = if (signatureSet) signature else this.signature
        }.apply {
            this.time = time ?: this.time
        }.apply {
            this.type = type ?: this.type
        }
        return localResult
    }

    override fun toJson(writer: JsonWriter, value_: TrackNotification?) {
        requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        // Every key is written in a fixed order; data and signature go through nullable adapters,
        // so null values are accepted for them.
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value_.name)
        writer.name("trackId")
        stringAdapter.toJson(writer, value_.messageId)

        writer.name("data")
        nullableMapOfStringStringAdapter.toJson(writer, value_.data)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("signature")
        nullableStringAdapter.toJson(writer, value_.signature)
        writer.name("time")
        timeAdapter.toJson(writer, value_.time)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }

    override fun toString(): String {
        // 39 is the exact length of "GeneratedJsonAdapter(TrackNotification)".
        return buildString(39) {
            append("GeneratedJsonAdapter(")
            append("TrackNotification")
            append(')')
        }
    }
}
