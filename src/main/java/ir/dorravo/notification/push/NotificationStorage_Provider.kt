/*
 * Lazily builds one NotificationStorage from the application info helper and storage providers,
 * and returns that same instance to every later caller.
 */
package ir.dorravo.notification.push

import notifications.NotificationStorage
import ir.dorravo.notification.di.MetrixStorage_Provider
import ir.dorravo.utils.common.ApplicationInfoHelper_Provider

object NotificationStorage_Provider {
    private lateinit var instance: NotificationStorage
    /**
     * get is an alias that delegates to getInstance.
     */
    fun get() = getInstance()
    fun getInstance(): NotificationStorage {
        if (!::instance.isInitialized) {
            instance = NotificationStorage(
                applicationInfoHelper = ApplicationInfoHelper_Provider.getInstance(),
                storage = MetrixStorage_Provider.get()
            )
        }
        return instance
    }
}
