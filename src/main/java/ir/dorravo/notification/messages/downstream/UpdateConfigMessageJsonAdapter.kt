/*
 * Converts JSON objects with "update" and "remove" keys to UpdateConfigMessage and back through
 * Moshi map and list adapters. fromJson records in a bitmask which keys it saw. When both keys
 * appear it calls the primary constructor; otherwise it uses Kotlin's synthetic default-argument
 * constructor, looked up once and cached in constructorRef.
 */
package ir.dorravo.notification.messages.downstream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util as MoshiUtil

/**
 * [JsonAdapter] for mapping [UpdateConfigMessage].
 */
internal class UpdateConfigMessageJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateConfigMessage>() {

    @Volatile
    private var constructorRef: Constructor<UpdateConfigMessage>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("update", "remove")

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                String::class.java
            ),
            emptySet(), "updateValues"
        )

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java
            ),
            emptySet(), "removeValues"
        )

    override fun fromJson(reader: JsonReader): UpdateConfigMessage {
        var updateValues: Map<String, String>? = null
        var removeValues: List<String>? = null
        // Starts with all bits set. Bit 0 clears once "update" is read and bit 1 once "remove" is
        // read, so any bit still set marks a parameter to take its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null is rejected here rather than defaulted.
                    updateValues = mapOfStringStringAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("updateValues", "update", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    removeValues = listOfStringAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("removeValues", "remove", reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 0 and 1 cleared is -4, meaning both keys were present, so neither !! below
        // can throw.
        return if (mask0 == -4) {
            UpdateConfigMessage(updateValues!!, removeValues!!)
        } else {
            val localConstructor: Constructor<UpdateConfigMessage> = this.constructorRef
                ?: UpdateConfigMessage::class.java.getDeclaredConstructor(
                    Map::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // A missing value is passed as null, and the mask tells the constructor to use its
            // default instead; for example, with only "update" present the mask is -2. The final
            // null fills the marker slot.
            localConstructor.newInstance( updateValues, removeValues, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: UpdateConfigMessage?) {
        requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("update")
        mapOfStringStringAdapter.toJson(writer, value_.updateValues)
        writer.name("remove")
        listOfStringAdapter.toJson(writer, value_.removeValues)
        writer.endObject()
    }

    override fun toString(): String {
        // 41 is the exact length of "GeneratedJsonAdapter(UpdateConfigMessage)".
        return buildString(41) {
            append("GeneratedJsonAdapter(")
            append("UpdateConfigMessage")
            append(')')
        }
    }
}
