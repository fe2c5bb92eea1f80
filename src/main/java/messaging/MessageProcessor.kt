/*
 * Entry point for incoming FCM data.
 */
package messaging

import core.ServiceLocator
import ir.dorravo.notification.messaging.fcm.FcmHandlerImpl_Provider
import logging.Logger
import notificationdi.NotificationComponent

/**
 * Takes an FCM message's data; answers whether it was this SDK's message.
 */
object MessageProcessor {
    fun process(data: Map<String, String>): Boolean {
        // Returning false tells the caller the message was not handled here. Otherwise the answer
        // from FcmHandlerImpl is passed on.
        if (ServiceLocator.getComponent(NotificationComponent::class.java) == null) {
            Logger.w("Messaging", "FCM", "Notification component is not started, message left alone")
            return false
        }
        return FcmHandlerImpl_Provider.get().onMessageReceived(data)
    }
}
