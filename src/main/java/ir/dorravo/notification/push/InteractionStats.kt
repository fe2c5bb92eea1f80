/*
 * Holds one message's timestamps and maps them to and from a JSON object through a Moshi adapter
 * with snake_case keys. Reading turns each number into a Long and then into a Time via millis(),
 * and writing calls toMillis().
 */
package ir.dorravo.notification.push

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson

import time.Time
import time.millis

data class InteractionStats(
    val messageId: String,
    val publishTime: Time? = null,
    val clickTime: Time? = null,
    val apkDownloadTime: Time? = null,
) {
    internal class Adapter {

        @FromJson
        fun fromJson(json: Map<String, Any?>): InteractionStats {
            // message_id is required, so a missing or non-string value throws JsonDataException.
            val id = json["message_id"] as? String
                ?: throw JsonDataException("Missing 'message_id' field")
            // An absent or null key gives a null Time. Any other non-Number value fails the cast,
            // and toLong() drops any fraction.
            val publishTime = (json["publish_time"] as Number?)?.toLong()?.millis()
            val clickTime = (json["click_time"] as Number?)?.toLong()?.millis()
            // apkDownloadTime is read from and written to the download_time key.
            val downloadTime = (json["download_time"] as Number?)?.toLong()?.millis()
            return InteractionStats(id, publishTime, clickTime, downloadTime)
        }

        @ToJson
        fun toJson(interactionStats: InteractionStats): Map<String, Any?> {
            // Null times stay in the map as null values rather than being left out.
            return mutableMapOf(
                "message_id" to interactionStats.messageId,
                "publish_time" to interactionStats.publishTime?.toMillis(),
                "click_time" to interactionStats.clickTime?.toMillis(),
                "download_time" to interactionStats.apkDownloadTime?.toMillis(),
            )
        }

    }
}
