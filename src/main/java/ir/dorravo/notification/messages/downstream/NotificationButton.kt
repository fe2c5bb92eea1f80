/*
 * Holds one notification button read from keys prefixed btn_. The generated adapter accepts null
 * for id, text and icon, but action and order must be present.
 */
package ir.dorravo.notification.messages.downstream

import action.NotificationAction
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class NotificationButton(
    @Json(name = "btn_id") @JvmField val id: String?,
    @Json(name = "btn_action") @JvmField val action: NotificationAction,
    @Json(name = "btn_content") @JvmField val text: String?,
    @Json(name = "btn_icon") @JvmField val icon: String?,
    @Json(name = "btn_order") @JvmField val order: Int
)
