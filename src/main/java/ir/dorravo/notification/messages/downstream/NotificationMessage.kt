/*
 * Describes one downstream notification message. Almost every field is optional with a default, so
 * a message needs only its messageId. The nested Factory links a message type number to the
 * generated JSON adapter.
 */
package ir.dorravo.notification.messages.downstream

import action.NotificationAction
import com.squareup.moshi.JsonClass
import ir.dorravo.notification.actions.AppAction
import java.util.Date
import messaging.MessageAdapterFactory
import time.Time

/**
 * A notification to show (type 1) or to keep until the app is next opened (type 30). JSON names
 * are in NotificationMessageJsonAdapter.
 */
@JsonClass(generateAdapter = true)
class NotificationMessage(
    val messageId: String,
    val title: String? = null,
    val content: String? = null,
    val bigTitle: String? = null,
    val bigContent: String? = null,
    val summary: String? = null,
    val image: String? = null,
    val icon: String? = null,
    val notifIcon: String? = null,
    val notifIconUrl: String? = null,
    val bigIcon: String? = null,
    val buttons: List<NotificationButton> = emptyList(),
    val action: NotificationAction = AppAction(),
    val priority: Int = 0,
    val useMetrixNotificationIcon: Boolean = true,
    val ledColor: String? = null,
    val ledOnTime: Int = 500,
    val ledOffTime: Int = 1000,
    val wakeScreen: Boolean = false,
    val ticker: String? = null,
    val soundUrl: String? = null,
    val showNotification: Boolean = true,
    val bgUrl: String? = null,
    val permanentPush: Boolean = false,
    val forcePublish: Boolean = false,
    val notifChannelId: String? = null,
    val cancelUpdate: String? = null,
    val delayUntil: String? = null,
    val delay: Time? = null,
    val otk: String? = null,
    val tag: String? = null,
    val scheduledTime: Date? = null,
    val updateToAppVersion: Long? = null,
    val badgeState: Int? = null,
    val customContent: Map<String, Any?>? = null,
    val allowDuplicates: Boolean = false
) {
    /**
     * Both message types use this one class and adapter, and the caller picks the type number.
     * PostOffice.observe hands only raw messages of that type to the adapter built from its Moshi
     * instance.
     */
    class Factory(messageType: Int) : MessageAdapterFactory<NotificationMessage>(
        messageType,
        { NotificationMessageJsonAdapter(it) }
    )
}
