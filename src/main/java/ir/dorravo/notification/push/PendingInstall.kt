/*
 * Records an app install that a notification has started but not yet confirmed. A Moshi adapter
 * converts it to and from a JSON object with snake_case keys. The adapter reads a generic map, so
 * numeric fields arrive as any Number and are narrowed to Long.
 */
package ir.dorravo.notification.push

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson
import time.Time
import java.util.concurrent.TimeUnit

data class PendingInstall(
    val messageId: String,
    val packageName: String,
    val timeToInstall: Time?,
    val notifTitle: String?,
    val openImmediate: Boolean,
    val existingVersion: String?,
    val lastUpdateTime: Long?
) {
    class Adapter {
        @FromJson
        fun fromJson(json: Map<String, Any?>): PendingInstall {
            // message_id, package_name and open_immediate must be present with the right type, or
            // a JsonDataException is thrown. The other fields may be absent and become null.
            // time_to_install is read as whole seconds, so 90.0 becomes a 90-second Time.
            return PendingInstall(
                messageId = json["message_id"] as? String
                    ?: throw JsonDataException("Missing 'message_id' field"),
                packageName = json["package_name"] as? String
                    ?: throw JsonDataException("Missing 'package_name' field"),
                timeToInstall = (json["time_to_install"] as Number?)?.toLong()
                    ?.let { Time(it, TimeUnit.SECONDS) },
                notifTitle = json["notif_title"] as String?,
                openImmediate = json["open_immediate"] as? Boolean
                    ?: throw JsonDataException("Missing 'open_immediate' field"),
                existingVersion = json["existing_version"] as String?,
                lastUpdateTime = (json["last_update_time"] as Number?)?.toLong()
            )
        }

        @ToJson
        fun toJson(pendingInstall: PendingInstall): Map<String, Any?> {
            // Writes time_to_install back as seconds, matching fromJson. Null properties stay in
            // the map as null entries rather than being dropped.
            return mapOf(
                "message_id" to pendingInstall.messageId,
                "package_name" to pendingInstall.packageName,
                "time_to_install" to pendingInstall.timeToInstall?.toSeconds(),
                "notif_title" to pendingInstall.notifTitle,
                "open_immediate" to pendingInstall.openImmediate,
                "existing_version" to pendingInstall.existingVersion,
                "last_update_time" to pendingInstall.lastUpdateTime
            )
        }
    }
}
