/*
 * Moshi-mapped message holding string pairs under "update" and string keys under "remove"; missing
 * fields default to empty.
 */
package ir.dorravo.notification.messages.downstream

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import messaging.MessageAdapterFactory

/**
 * Moshi codegen generates UpdateConfigMessageJsonAdapter, which Factory builds.
 */
@JsonClass(generateAdapter = true)
internal class UpdateConfigMessage(
    @Json(name = "update") val updateValues: Map<String, String> = mapOf(),
    @Json(name = "remove") val removeValues: List<String> = listOf()
) {
    internal class Factory : MessageAdapterFactory<UpdateConfigMessage>(
        61,
        { UpdateConfigMessageJsonAdapter(it) }
    )
}
