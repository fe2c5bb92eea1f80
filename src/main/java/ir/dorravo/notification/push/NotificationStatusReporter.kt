/*
 * Records, per message id, when a notification was published, clicked and had its APK downloaded.
 * Each on… method first rewrites the stored stats, then sends a TrackNotification event named
 * after that step through MessageSender.
 */
package ir.dorravo.notification.push

import core.MetrixStorage
import ir.dorravo.notification.di.MetrixStorage_Provider
import ir.dorravo.notification.messaging.MessageSender_Provider
import ir.dorravo.notification.messaging.TrackNotification
import messaging.MessageSender
import utils.now

/** Keeps when each notification was published, clicked and its APK downloaded, and tells the server. */
class NotificationStatusReporter(val messageSender: MessageSender, storage: MetrixStorage) {
    val interactionStats = storage.storedMap("notification_interaction_stats", InteractionStats::class.java)

    fun getInteractionStats(messageId: String) = interactionStats[messageId]

    /**
     * MessageSender sends in the background, so this returns before the event is delivered.
     */
    fun report(event: String, messageId: String, data: Map<String, String>? = null) =
        messageSender.send(TrackNotification(event, messageId, data))

    fun onPublished(messageId: String) {
        update(messageId) { it.copy(publishTime = now()) }
        report("Published", messageId)
    }

    fun onClicked(messageId: String, data: Map<String, String>? = null) {
        update(messageId) { it.copy(clickTime = now()) }
        report("Clicked", messageId, data)
    }

    fun onApkDownloaded(messageId: String) {
        update(messageId) { it.copy(apkDownloadTime = now()) }
        report("ApkDownloaded", messageId)
    }

    private fun update(messageId: String, change: (InteractionStats) -> InteractionStats) {
        // The first event for an id starts from an empty InteractionStats for it. Each event
        // changes only its own time, so a second click overwrites the first clickTime.
        interactionStats[messageId] = change(interactionStats[messageId] ?: InteractionStats(messageId))
    }
}

internal object NotificationStatusReporter_Provider {
    private var instance: NotificationStatusReporter? = null

    fun get(): NotificationStatusReporter = instance
        ?: NotificationStatusReporter(MessageSender_Provider.get(), MetrixStorage_Provider.get()).also { instance = it }
}
