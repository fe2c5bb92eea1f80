/*
 * Shows a notification whose scheduled time has arrived. Off the main thread via AsyncRunner, the
 * receiver takes the notification component from ServiceLocator and decodes the intent's "message"
 * extra into a NotificationMessage with Moshi. It then saves the message, shows it and tracks it
 * through the same notificationHandler.
 */
package ir.dorravo.notification.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import notificationdi.NotificationComponent
import ir.dorravo.notification.internal.NotificationException
import ir.dorravo.notification.messages.downstream.NotificationMessage
import core.AsyncRunner
import core.ServiceLocator
import logging.Logger
import utils.Identifiers

internal class ScheduledNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        AsyncRunner.execute {
            Logger.info(
                "Notification",
                "Scheduled notification has been triggered, attempting to show notification"
            )
            // With no registered component this throws before any message is decoded.
            val component = ServiceLocator.getComponent(NotificationComponent::class.java)
                ?: throw NotificationException("Component not found")
            val moshi = component.moshi()
            val notificationHandler = component.notificationHandler()
            // When fromJson returns null, the let block is skipped and nothing is saved, shown or
            // tracked.
            moshi.adapter(NotificationMessage::class.java).fromJson(intent.getStringExtra("message"))?.let {
                notificationHandler.saveMessage(it)
                notificationHandler.showMessage(it)
                // Tracking uses the id that Identifiers.toId derives from the message's messageId.
                notificationHandler.tracker.track(Identifiers.toId(it.messageId))
            }
        }
    }
}
