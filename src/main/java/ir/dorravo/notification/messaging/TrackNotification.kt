/*
 * Data class extending Message with "trackPushNotification", whose JSON keys action, trackId and
 * data map to name, messageId and data; Moshi generates its adapter.
 */
package ir.dorravo.notification.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.messaging.message.Message

@JsonClass(generateAdapter = true)
data class TrackNotification(
        @Json(name = "action") val name: String,
        @Json(name = "trackId") val messageId: String,
        @Json(name = "data") val data: Map<String, String>? = null
) : Message("trackPushNotification")
