/*
 * Reads and writes DialogAction as a JSON object with the keys title, content, icon, buttons and
 * inputs. All three string fields share one nullable string adapter, and the two list fields use
 * list adapters taken from the given Moshi. fromJson records in a bitmask which defaulted fields
 * were present. It then picks either the primary constructor or Kotlin's synthetic defaults
 * constructor, which it looks up once and caches.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import ir.dorravo.notification.messages.downstream.NotificationButton

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util as MoshiUtil

/**
 * [JsonAdapter] for mapping [DialogAction].
 */
internal class DialogActionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DialogAction>() {

    /**
     * This order sets the indices selectName returns: 0 for title through 4 for inputs, and -1 for
     * unknown keys.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title",
        "content",
        "icon",
        "buttons",
        "inputs"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")

    private val listOfNotificationButtonAdapter: JsonAdapter<List<NotificationButton>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                NotificationButton::class.java
            ),
            emptySet(),
            "buttons"
        )

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            String::class.java
        ),
        emptySet(),
        "inputs"
    )

    /**
     * Holds the result of the reflective lookup, filled on the first fromJson call that needs
     * defaults.
     */
    @Volatile
    private var constructorRef: Constructor<DialogAction>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("DialogAction").append(')')
    }

    override fun toJson(writer: JsonWriter, value: DialogAction?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes the five keys in the same order the options list them.
        writer.beginObject()
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, value.title)
        writer.name("content")
        this.nullableStringAdapter.toJson(writer, value.content)
        writer.name("icon")
        this.nullableStringAdapter.toJson(writer, value.iconUrl)
        writer.name("buttons")
        this.listOfNotificationButtonAdapter.toJson(writer, value.buttons)
        writer.name("inputs")
        this.listOfStringAdapter.toJson(writer, value.inputs)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): DialogAction {
        var title: String? = null
        var content: String? = null
        var iconUrl: String? = null
        var buttons: List<NotificationButton>? = null
        var inputs: List<String>? = null
        // Starts with all bits set. A cleared bit means that parameter was read from JSON, and a
        // set bit tells the defaults constructor to use its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> title = this.nullableStringAdapter.fromJson(reader)
                1 -> content = this.nullableStringAdapter.fromJson(reader)
                2 -> {
                    iconUrl = this.nullableStringAdapter.fromJson(reader)
                    // Clears bit 2 (0x4), the icon parameter's slot.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // An explicit null for buttons fails the parse instead of falling back to the
                    // empty-list default.
                    buttons = this.listOfNotificationButtonAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull(
                        "buttons",
                        "buttons",
                        reader
                    )
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    inputs = this.listOfStringAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull(
                        "inputs",
                        "inputs",
                        reader
                    )
                    // Clears bit 4 (0x10) for inputs; bit 3 (0x8) above belongs to buttons.
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffe3 is -1 with bits 2, 3 and 4 cleared, so this branch runs only when icon,
        // buttons and inputs all appeared. The casts then hold because both lists were set to
        // non-null values.
        return if (mask0 == 0xffffffe3.toInt()) {
            DialogAction(
                title,
                content,
                iconUrl,
                buttons as List<NotificationButton>,
                inputs as List<String>
            )
        } else {
            // Example: JSON with only title and content leaves the mask at -1, so iconUrl, buttons
            // and inputs take their defaults of null, empty and empty. Bits 0 and 1 stay set, but
            // title and content have no defaults to apply.
            val localConstructor = this.constructorRef ?: DialogAction::class.java.getDeclaredConstructor(
                String::class.java, String::class.java,
                String::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
                MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                this.constructorRef = it
            }
            // The trailing null fills the DefaultConstructorMarker slot that marks the synthetic
            // constructor.
            localConstructor.newInstance(
                title,
                content,
                iconUrl,
                buttons,
                inputs,
                mask0,
                null
            )
        }
    }
}
