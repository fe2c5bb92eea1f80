/*
 * Persists the notification module's state in MetrixStorage: one pending update message and one
 * delayed message, each saved with the clock time it arrived, a last-message time, the scheduled
 * messages, and the time each published id was seen. The save and clear methods always write or
 * delete a message together with its time, so the pair stays in step. track and isTracked
 * de-duplicate ids. reset clears both pairs and the last-message time, and trims the published
 * ids.
 */
package notifications

import core.MetrixStorage
import ir.dorravo.notification.messages.downstream.NotificationMessage
import ir.dorravo.utils.common.ApplicationInfoHelper
import utils.now

/**
 * What the notification module keeps: the update and the delayed message with the times they
 * came, the messages scheduled for later, and the ids of the messages published.
 */
class NotificationStorage(val applicationInfoHelper: ApplicationInfoHelper, storage: MetrixStorage) {
    val context get() = applicationInfoHelper.context
    /**
     * The default the two message slots hand back when nothing is stored in them.
     */
    val emptyMessage = NotificationMessage(messageId = "")
    /**
     * -1 is the default returned while no update time is stored, and again after clearUpdate
     * deletes it.
     */
    val updateTime = storage.storedLong("notification_update_time", -1L)
    val updateMessage = storage.storedObject("notification_update_message", emptyMessage, NotificationMessage::class.java)
    val delayedTime = storage.storedLong("notification_delayed_time", -1L)
    val delayedMessage = storage.storedObject("notification_delayed_message", emptyMessage, NotificationMessage::class.java)
    /**
     * A delegated property: every read and write goes straight through to storage, so its value
     * survives a restart.
     */
    var lastMessageTime by storage.storedLong("notification_last_message_time", -1L)
    val scheduledMessages = storage.storedMap("notification_scheduled_messages", NotificationMessage::class.java)
    /**
     * Values are boxed Long, so a missing id reads as null rather than zero.
     */
    private val published = storage.storedMap("notification_published_ids", Long::class.javaObjectType)

    fun saveUpdate(message: NotificationMessage) {
        updateMessage.set(message)
        // The time comes from the SDK clock in now(), so a change to the device's time does not
        // shift it.
        updateTime.set(now().toMillis())
    }

    fun saveDelayed(message: NotificationMessage) {
        delayedMessage.set(message)
        delayedTime.set(now().toMillis())
    }

    fun clearUpdate() {
        updateTime.delete()
        updateMessage.delete()
    }

    fun clearDelayed() {
        delayedTime.delete()
        delayedMessage.delete()
    }

    fun track(id: String) {
        published[id] = now().toMillis()
    }

    /**
     * True once track has run for the id, no matter how long ago.
     */
    fun isTracked(id: String) = published[id] != null

    /** Drops the kept messages and all but the [keep] most recent published ids. */
    fun reset(keep: Int) {
        clearUpdate()
        clearDelayed()
        lastMessageTime = -1L
        // Sorts entries newest first and removes all past the first keep. For example, with keep =
        // 2 and ids seen at 10, 30 and 20, the ids at 30 and 20 stay and the id at 10 goes. keep =
        // 0 removes every id, and a negative keep makes drop throw.
        published.all().entries.sortedByDescending { it.value }.drop(keep).forEach { published.remove(it.key) }
    }
}
