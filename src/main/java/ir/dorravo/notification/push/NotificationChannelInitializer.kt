/*
 * On Android 8.0 and later, creates one high-importance channel for each channel entry in the
 * notification config. Ids that already exist are skipped, so running it again only adds channels
 * that are new in the config.
 */
package ir.dorravo.notification.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import config.NotificationConfig

/** Creates the channels that the server names in the config as "channel_<id>" = name. */
class NotificationChannelInitializer(
    private val context: Context,
    private val config: NotificationConfig
) : Runnable {
    override fun run() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        config.withPrefix("channel_").forEach { (id, name) ->
            if (manager.getNotificationChannel(id) == null) {
                manager.createNotificationChannel(NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH))
            }
        }
    }
}
