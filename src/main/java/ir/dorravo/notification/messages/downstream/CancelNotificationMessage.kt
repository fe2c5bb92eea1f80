/*
 * Holds a downstream message with the id of the notification to cancel, read by a generated Moshi
 * adapter.
 */
package ir.dorravo.notification.messages.downstream

import messaging.MessageAdapterFactory
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class CancelNotificationMessage(
    @Json(name = "id") @JvmField val id: String
) {
    /**
     * Binds the generated JSON adapter to the fixed number 34 passed to MessageAdapterFactory.
     */
    class Factory : MessageAdapterFactory<CancelNotificationMessage>(
        34,
        { CancelNotificationMessageJsonAdapter(it) }
    )
}
