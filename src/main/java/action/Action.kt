/*
 * ActionContextFactory wraps one message with the app context and the SDK's Moshi. It adds a lazy
 * lookup of the NotificationComponent in ServiceLocator, which is what actions run with.
 */
package action

import android.content.Context
import core.MetrixMoshi
import core.ServiceLocator
import ir.dorravo.notification.internal.NotificationException
import ir.dorravo.notification.messages.downstream.NotificationMessage
import notificationdi.NotificationComponent

/** What a notification, or one of its buttons, does when tapped. */
interface NotificationAction {
    fun execute(actionContext: ActionContext)
}

class ActionContext(
    val context: Context,
    val moshi: MetrixMoshi,
    val message: NotificationMessage,
    val downloaderLazy: Lazy<NotificationComponent>
)

class ActionContextFactory(private val moshi: MetrixMoshi, private val context: Context) {
    /**
     * The lookup runs at the first read of downloaderLazy, not here. If no component is registered
     * by then, that read throws NotificationException.
     */
    fun create(message: NotificationMessage) = ActionContext(context, moshi, message, lazy {
        ServiceLocator.getComponent(NotificationComponent::class.java)
            ?: throw NotificationException("Component not found")
    })
}
