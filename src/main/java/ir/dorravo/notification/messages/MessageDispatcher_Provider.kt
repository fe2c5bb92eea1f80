/*
 * Lazily builds one MessageDispatcher and gives that same instance to every later get call.
 */
package ir.dorravo.notification.messages

import dispatch.MessageDispatcher
import ir.dorravo.notification.internal.NotificationConfig_Provider
import ir.dorravo.notification.messaging.MessageSender_Provider
import ir.dorravo.notification.messaging.PostOffice_Provider
import ir.dorravo.notification.push.NotificationController_Provider
import ir.dorravo.notification.push.NotificationStatusReporter_Provider

internal object MessageDispatcher_Provider {
    private lateinit var instance: MessageDispatcher
    fun get(): MessageDispatcher {
        if (!::instance.isInitialized) {
            // Takes the post office, sender, notification config, controller and status reporter
            // from their own providers, which run only on this first call.
            instance = MessageDispatcher(
                PostOffice_Provider.get(),
                MessageSender_Provider.get(),
                NotificationConfig_Provider.get(),
                NotificationController_Provider.get(),
                NotificationStatusReporter_Provider.get()
            )
        }
        return instance
    }
}
