/*
 * Turns NotificationMessage objects into posted Android notifications. publish runs show on an IO
 * thread; show downloads images, posts under the hash of the tag or id, and reports. schedule
 * stores the message and sets an alarm that broadcasts its JSON. Taps return through
 * NotificationActionActivity with the message JSON and a button index, so button order here and
 * there must agree.
 */
package ir.dorravo.notification.push

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import com.jakewharton.rxrelay2.PublishRelay
import core.MetrixMoshi
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import ir.dorravo.notification.di.Context_Provider
import ir.dorravo.notification.di.MetrixMoshi_Provider
import ir.dorravo.notification.messages.downstream.NotificationMessage
import ir.dorravo.notification.ui.NotificationActionActivity
import ir.dorravo.notification.utils.FileDownloader
import ir.dorravo.notification.utils.FileDownloader_Provider
import ir.dorravo.notification.utils.ScreenWaker_Provider
import utils.Identifiers
import logging.Logger
import notifications.NotificationStorage
import screen.ScreenWaker

/**
 * Holds the relay for flush requests; NotificationComponentImpl forwards every boot-completed
 * signal into it.
 */
class ControllerEvents {
    val flushRequests: PublishRelay<Boolean> = PublishRelay.create()
}

/** Shows, schedules and cancels the notifications built from notification messages. */
class NotificationController(
    private val context: Context,
    val storage: NotificationStorage,
    private val reporter: NotificationStatusReporter,
    private val fileDownloader: FileDownloader,
    private val screenWaker: ScreenWaker,
    private val moshi: MetrixMoshi
) {
    val events = ControllerEvents()
    private val notificationManager get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Nothing is shown until the Completable is subscribed. show runs off the calling thread
     * because it may download images.
     */
    fun publish(message: NotificationMessage): Completable =
        Completable.fromAction { show(message) }.subscribeOn(Schedulers.io())

    /** Removes the notification shown for [messageId], whether posted under its tag or its id. */
    fun cancel(messageId: String) = notificationManager.activeNotifications
        .filter { it.notification.extras.getString(MESSAGE_ID) == messageId }
        .forEach { notificationManager.cancel(it.id) }

    /** Removes the notification shown for [message]. */
    fun cancel(message: NotificationMessage) = notificationManager.cancel(notificationId(key(message)))

    /** Notifications with one tag replace each other; without a tag, the message id is the key. */
    private fun key(message: NotificationMessage) = message.tag ?: message.messageId

    fun schedule(message: NotificationMessage) {
        storage.scheduledMessages[message.messageId] = message
        val intent = Intent(context, ScheduledNotificationReceiver::class.java)
            .putExtra("message", moshi.adapter(NotificationMessage::class.java).toJson(message))
        // The request code is the messageId hash and FLAG_UPDATE_CURRENT is set. Scheduling the
        // same message again therefore matches the same PendingIntent, and AlarmManager.set
        // replaces the earlier alarm.
        val pending = PendingIntent.getBroadcast(context, message.messageId.hashCode(), intent, FLAGS)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Requires scheduledTime. It is read as wall-clock milliseconds, and RTC_WAKEUP wakes the
        // device to deliver the broadcast.
        alarmManager.set(AlarmManager.RTC_WAKEUP, message.scheduledTime!!.time, pending)
    }

    /** Sets again the alarms of the scheduled messages not shown yet, as none survive a reboot. */
    fun flushScheduled() = storage.scheduledMessages.all().values.forEach {
        // Messages whose converted id storage reports as tracked are removed from the scheduled
        // map. Every other message goes through schedule again, which rewrites its entry and
        // replaces its alarm.
        if (storage.isTracked(Identifiers.toId(it.messageId))) storage.scheduledMessages.remove(it.messageId) else schedule(it)
    }

    private fun show(message: NotificationMessage) {
        // A channel named by the message is used only when it exists on the device. Otherwise, and
        // for messages without one, the default channel id is used. Builders below Android 8.0
        // ignore channels.
        val channelId = message.notifChannelId
            ?.takeIf { notificationManager.getNotificationChannel(it) != null } ?: DEFAULT_CHANNEL_ID
        val builder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(context, channelId) else Notification.Builder(context))
            .setContentTitle(message.title)
            .setContentText(message.content)
            .setTicker(message.ticker)
            .setSubText(message.summary)
            .setPriority(message.priority)
            .setOngoing(message.permanentPush)
            .setAutoCancel(!message.permanentPush)
            .setContentIntent(actionIntent(message, -1))
        // cancel(messageId) finds active notifications by this extra.
        builder.extras.putString(MESSAGE_ID, message.messageId)
        setSmallIcon(builder, message)
        message.badgeState?.let { builder.setNumber(it) }
        // An unparsable ledColor makes Color.parseColor throw, so show stops before posting.
        // ledOnTime and ledOffTime are in milliseconds, 500 and 1000 by default.
        message.ledColor?.let { builder.setLights(Color.parseColor(it), message.ledOnTime, message.ledOffTime) }
        message.soundUrl?.let { builder.setSound(Uri.parse(it)) }
        message.icon?.let(::bitmap)?.let { builder.setLargeIcon(it) }
        val image = message.image?.let(::bitmap)
        // BigPictureStyle is used when the image loads. Otherwise BigTextStyle is used when either
        // big field is set, and otherwise no style. For example, a failed image, a null bigTitle
        // and bigContent "x" give BigTextStyle titled with message.title and text "x".
        if (image != null) {
            builder.setStyle(Notification.BigPictureStyle().bigPicture(image)
                .setBigContentTitle(message.bigTitle ?: message.title)
                .setSummaryText(message.bigContent ?: message.content)
                .apply { message.bigIcon?.let(::bitmap)?.let { bigLargeIcon(it) } })
        } else if (message.bigTitle != null || message.bigContent != null) {
            builder.setStyle(Notification.BigTextStyle()
                .setBigContentTitle(message.bigTitle ?: message.title)
                .bigText(message.bigContent ?: message.content))
        }
        // Buttons are sorted by order, and the position in that sorted list becomes the button
        // index. NotificationActionActivity looks the index up after the same sort. A button whose
        // icon names no drawable gets a null icon.
        message.buttons.sortedBy { it.order }.forEachIndexed { index, button ->
            val icon = resourceId(button.icon)?.let { Icon.createWithResource(context, it) }
            builder.addAction(Notification.Action.Builder(icon, button.text, actionIntent(message, index)).build())
        }
        // The id is the hash of the tag or message id, so a later message with the same tag
        // replaces this one in place.
        notificationManager.notify(notificationId(key(message)), builder.build())
        if (message.wakeScreen) screenWaker.wake()
        reporter.onPublished(message.messageId)
    }

    private fun setSmallIcon(builder: Notification.Builder, message: NotificationMessage) {
        val fromUrl = message.notifIconUrl?.let(::bitmap)
        // Fallback order: the icon downloaded from notifIconUrl, then the drawable named by
        // notifIcon, then ic_dorravo_notification when useMetrixNotificationIcon is true, then the
        // app icon if it is not 0, then the system info icon. For example, no URL, an unknown
        // notifIcon and the flag false give the app icon.
        when {
            fromUrl != null -> builder.setSmallIcon(Icon.createWithBitmap(fromUrl))
            else -> builder.setSmallIcon(
                resourceId(message.notifIcon)
                    ?: resourceId("ic_dorravo_notification").takeIf { message.useMetrixNotificationIcon }
                    ?: context.applicationInfo.icon.takeIf { it != 0 }
                    ?: android.R.drawable.ic_dialog_info
            )
        }
    }

    /**
     * getIdentifier returns 0 for a name not found among this package's drawables. That 0 becomes
     * null so callers can chain fallbacks with ?:.
     */
    private fun resourceId(name: String?) =
        name?.let { context.resources.getIdentifier(it, "drawable", context.packageName) }?.takeIf { it != 0 }

    /** The image at [url], or null when it cannot be had; the notification is shown without it. */
    private fun bitmap(url: String): Bitmap? = try {
        BitmapFactory.decodeFile(fileDownloader.download(url).path)
    } catch (e: Exception) {
        Logger.w("Notification", "Publishing", "Could not download $url: $e")
        null
    }

    private fun actionIntent(message: NotificationMessage, buttonIndex: Int): PendingIntent {
        val intent = Intent(context, NotificationActionActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("message", moshi.adapter(NotificationMessage::class.java).toJson(message))
            .putExtra("button_index", buttonIndex)
        // The request code mixes the message id and button index so each tap target gets its own
        // PendingIntent; with one code, FLAG_UPDATE_CURRENT would make them share one. For
        // example, id "abc" gives "abc-1" for the body and "abc0", "abc1" for the buttons.
        return PendingIntent.getActivity(context, (message.messageId + buttonIndex).hashCode(), intent, FLAGS)
    }

    companion object {
        const val DEFAULT_CHANNEL_ID = "__metrix_notif_channel_id"
        private const val MESSAGE_ID = "dorravo_message_id"
        private const val FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        fun notificationId(key: String) = key.hashCode()
    }
}

internal object NotificationController_Provider {
    private var instance: NotificationController? = null

    fun get(): NotificationController = instance ?: NotificationController(
        Context_Provider.get(),
        NotificationStorage_Provider.get(),
        NotificationStatusReporter_Provider.get(),
        FileDownloader_Provider.get(),
        ScreenWaker_Provider.get(),
        MetrixMoshi_Provider.get()
    ).also { instance = it }
}
