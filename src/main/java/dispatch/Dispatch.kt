/*
 * Handles downstream messages once the PostOffice has typed them. Every handler is a function of
 * one message type and reaches the config, the notification controller, its storage and the status
 * reporter through a shared MessageDispatcher. Handlers signal failure by throwing.
 * MessageErrorHandler logs a DuplicateNotificationError as a warning and any other error as an
 * error, tagged with the kind of message that failed.
 */
package dispatch

import config.NotificationConfig
import ir.dorravo.notification.messages.downstream.CancelNotificationMessage
import ir.dorravo.notification.messages.downstream.NotificationMessage
import ir.dorravo.notification.messages.downstream.UpdateConfigMessage
import ir.dorravo.notification.push.DuplicateNotificationError
import ir.dorravo.notification.push.NotificationController
import ir.dorravo.notification.push.NotificationStatusReporter
import utils.Identifiers
import logging.Logger
import messaging.MessageSender
import messaging.PostOffice
import messaging.RawMessage
import utils.now

/** What the downstream message handlers work with. */
class MessageDispatcher(
    val messageHandler: PostOffice,
    val sender: MessageSender,
    val config: NotificationConfig,
    val controller: NotificationController,
    val reporter: NotificationStatusReporter
)

/** Tells the server that a notification message has arrived. */
class TrackHandler(private val dispatcher: MessageDispatcher) : (RawMessage) -> Unit {
    override fun invoke(message: RawMessage) {
        (message.data["track_id"] as? String)?.let { dispatcher.reporter.report("Received", it) }
    }
}

internal class UpdateConfigHandler(private val dispatcher: MessageDispatcher) : (UpdateConfigMessage) -> Unit {
    override fun invoke(message: UpdateConfigMessage) {
        // Updates are applied before removals, so a key that is both updated and removed in one
        // message ends up removed.
        dispatcher.config.update(message.updateValues)
        dispatcher.config.remove(message.removeValues)
    }
}

/**
 * Shows a notification message once, unless it allows more; one scheduled for later is shown
 * then. A message that names an app version is also kept as the update message.
 */
class NotificationHandler(private val dispatcher: MessageDispatcher) : (NotificationMessage) -> Unit {
    /**
     * This is the controller's storage, read anew at each use.
     */
    val tracker get() = dispatcher.controller.storage

    override fun invoke(message: NotificationMessage) {
        // Duplicates are judged by the key that Identifiers.toId derives from the message id, not
        // by the raw id.
        val id = Identifiers.toId(message.messageId)
        if (!message.allowDuplicates && tracker.isTracked(id)) {
            // MessageErrorHandler logs this error type only as a warning.
            throw DuplicateNotificationError("Notification ${message.messageId} was published already", null)
        }
        val scheduledTime = message.scheduledTime
        // For example, a time one hour ahead is handed to the controller's schedule and is neither
        // shown nor tracked now. A time at or before now is shown at once.
        if (scheduledTime != null && scheduledTime.time > now().toMillis()) {
            dispatcher.controller.schedule(message)
            return
        }
        saveMessage(message)
        showMessage(message)
        // The id is tracked only after publishing returns. If publish throws, the message stays
        // untracked, so the same message arriving again can still be shown.
        tracker.track(id)
    }

    fun saveMessage(message: NotificationMessage) {
        if (message.updateToAppVersion != null) {
            tracker.saveUpdate(message)
            // It is shown now, so it is shown again when the app is opened a day later at the soonest.
            tracker.lastMessageTime = now().toMillis()
        }
    }

    /**
     * blockingAwait holds the calling thread until publishing completes and rethrows its error.
     */
    fun showMessage(message: NotificationMessage) = dispatcher.controller.publish(message).blockingAwait()
}

/** Keeps a delayed message until the app is next opened. */
class DelayedHandler(private val dispatcher: MessageDispatcher) : (NotificationMessage) -> Unit {
    /**
     * The message is not shown now. It is only saved as delayed in the controller's storage.
     */
    override fun invoke(message: NotificationMessage) = dispatcher.controller.storage.saveDelayed(message)
}

internal class CancelHandler(private val dispatcher: MessageDispatcher) : (CancelNotificationMessage) -> Unit {
    /**
     * The message's id is handed to the controller's cancel.
     */
    override fun invoke(message: CancelNotificationMessage) = dispatcher.controller.cancel(message.id)
}

open class MessageErrorHandler(private val kind: String) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        if (error is DuplicateNotificationError) {
            Logger.w("Notification", kind, error.message.orEmpty())
        } else {
            Logger.error("Notification", "Handling a $kind message failed", error)
        }
    }
}

/**
 * The kind fills the log line, for example "Handling a notification message failed".
 */
class NotificationErrorHandler(dispatcher: MessageDispatcher) : MessageErrorHandler("notification")

class DelayedErrorHandler(dispatcher: MessageDispatcher) : MessageErrorHandler("delayed notification")

class CancelErrorHandler(dispatcher: MessageDispatcher) : MessageErrorHandler("cancel")
