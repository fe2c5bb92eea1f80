/*
 * Creates one NotificationLifecycle from Context_Provider's context on the first get() call and
 * returns that same instance afterwards.
 */
package ir.dorravo.notification

import ir.dorravo.notification.di.Context_Provider

internal object NotificationLifecycle_Provider {

    private lateinit var instance: NotificationLifecycle

    fun get(): NotificationLifecycle {
        if (!this::instance.isInitialized) {
            instance = NotificationLifecycle(Context_Provider.get())
        }
        return instance
    }
}
