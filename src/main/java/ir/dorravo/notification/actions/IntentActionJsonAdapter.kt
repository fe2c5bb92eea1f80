/*
 * Converts IntentAction objects to and from JSON objects with the keys uri, action, category,
 * market_package_name and resolvers. fromJson reads the keys in any order, stores each value in a
 * local, and records which keys appeared by clearing bits in mask0. When all five keys appear, it
 * calls the ordinary constructor. Otherwise it calls the Kotlin default-argument constructor
 * through reflection and passes the mask, so the missing parameters take their declared defaults.
 * toJson writes the five keys in a fixed order.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util as MoshiUtil

class IntentActionJsonAdapter(moshi: Moshi) : JsonAdapter<IntentAction>() {
    /**
     * The position of each name here is the index that selectName returns, which the when branches
     * in fromJson match as 0 to 4. Reordering this list means renumbering those branches and their
     * mask bits.
     */
    private val options =
        JsonReader.Options.of("uri", "action", "category", "market_package_name",
                "resolvers")
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(),
            "data")
    private val nullableListOfStringAdapter =
        moshi.adapter<List<String>?>(Types.newParameterizedType(MutableList::class.java,
                String::class.java), emptySet(), "categories")

    @Volatile
    private var constructorRef: Constructor<IntentAction>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("IntentAction").append(')')
    }

    override fun fromJson(reader: JsonReader): IntentAction {
        var uri: String? = null
        var action: String? = null
        var category: List<String>? = null
        var marketPackageName: String? = null
        var resolvers: List<String>? = null
        // Every bit starts set, and each key that is read clears its own bit: uri bit 0, action
        // bit 1, category bit 2, market_package_name bit 3, resolvers bit 4. A set bit therefore
        // marks an absent key.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    uri = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    action = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    category = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    marketPackageName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    resolvers = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With all five keys present, bits 0 to 4 are cleared and the mask is 0xffffffe0. If
        // category is missing, bit 2 stays set and the mask is 0xffffffe4, so the reflective path
        // applies category's default value.
        return if (mask0 == 0xffffffe0.toInt()) {
            IntentAction(uri, action, category, marketPackageName, resolvers)
        } else {
            (constructorRef ?: IntentAction::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, MutableList::class.java, String::class.java,
                    MutableList::class.java, Int::class.javaPrimitiveType,
                    MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
                constructorRef = it
            }).newInstance(uri, action, category, marketPackageName, resolvers, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: IntentAction?) {
        // Null values are rejected here, so callers must wrap this adapter with nullSafe() to
        // accept them.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Each field is written under its key even when its value is null. Whether the writer
        // keeps null entries depends on its own settings.
        writer.beginObject()
        writer.name("uri")
        nullableStringAdapter.toJson(writer, value.uri)
        writer.name("action")
        nullableStringAdapter.toJson(writer, value.action)
        writer.name("category")
        nullableListOfStringAdapter.toJson(writer, value.category)
        writer.name("market_package_name")
        nullableStringAdapter.toJson(writer, value.marketPackageName)
        writer.name("resolvers")
        nullableListOfStringAdapter.toJson(writer, value.resolvers)
        writer.endObject()
    }
}
