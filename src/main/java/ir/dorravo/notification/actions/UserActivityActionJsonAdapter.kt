/*
 * Converts UserActivityAction to and from JSON. activity_extra is optional and may be null, while
 * action_data holds the activity class name and is required. fromJson reads both keys in any order
 * and fails when action_data is missing or null. toJson always writes both keys.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

internal class UserActivityActionJsonAdapter(moshi: Moshi) : JsonAdapter<UserActivityAction>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("activity_extra", "action_data")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "activityExtra")
    /**
     * This non-nullable adapter is used for the required action_data value. The null check after
     * each read enforces that the value is present.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "activityClassName")

    override fun fromJson(reader: JsonReader): UserActivityAction {
        var activityClassName: String? = null
        var activityExtra: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> activityExtra = nullableStringAdapter.fromJson(reader)
                // An explicit "action_data": null fails right away with unexpectedNull and does
                // not fall through to the missing-key check.
                1 -> activityClassName =
                    stringAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("activityClassName",
                            "action_data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The constructor takes the extra first and the class name second, which is the reverse of
        // the order of the locals above. If action_data never appeared, missingProperty is thrown
        // here.
        return UserActivityAction(activityExtra,
            activityClassName ?: throw MoshiUtil.missingProperty("activityClassName", "action_data",
                reader))
    }

    override fun toJson(writer: JsonWriter, value: UserActivityAction?) {
        // Null values are rejected here, so callers must wrap this adapter with nullSafe() to
        // accept them.
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to " +
                "write nullable values.")

        writer.beginObject()
        writer.name("activity_extra")
        nullableStringAdapter.toJson(writer, value.activityExtra)
        writer.name("action_data")
        stringAdapter.toJson(writer, value.activityClassName)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("UserActivityAction").append(')')
    }
}
