/*
 * Builds one NotificationConfig lazily from the private "notification_config_store" preferences
 * and metrixMoshi, then keeps it.
 */
package ir.dorravo.notification.internal

import android.content.Context
import config.NotificationConfig
import ir.dorravo.notification.di.Context_Provider
import ir.dorravo.notification.di.MetrixMoshi_Provider

object NotificationConfig_Provider  {
    private lateinit var instance: NotificationConfig
    fun get(): NotificationConfig {
        if (!::instance.isInitialized) {
            instance = NotificationConfig(
                Context_Provider.get()
                    .getSharedPreferences("notification_config_store", Context.MODE_PRIVATE),
                MetrixMoshi_Provider.get()
            )
        }
        // Every later call returns this same instance, so the preferences are looked up only once.
        return instance
    }
}
