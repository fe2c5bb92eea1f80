/*
 * Builds one FcmTokenManager on first use from the token store, lifecycle, task scheduler and
 * storage providers, and hands back that cached instance on later calls.
 */
package ir.dorravo.notification.messaging.fcm

import fcm.FcmTokenManager

import ir.dorravo.notification.NotificationLifecycle_Provider
import ir.dorravo.notification.di.MetrixStorage_Provider
import ir.dorravo.notification.di.TaskScheduler_Provider

internal object FcmTokenManager_Provider {
    private var instance: FcmTokenManager? = null
    fun get(): FcmTokenManager {
        // This early return skips construction once an instance is cached.
        instance?.let { return it }
        instance = FcmTokenManager(
            fcmTokenStore = FcmTokenStore_Provider.get(),
            lifecycle = NotificationLifecycle_Provider.get(),
            taskScheduler = TaskScheduler_Provider.get(),
            storage = MetrixStorage_Provider.get()
        )
        return instance!!
    }
}
