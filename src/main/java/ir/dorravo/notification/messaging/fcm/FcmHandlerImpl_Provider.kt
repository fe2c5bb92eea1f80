/*
 * Lazily builds one FcmHandlerImpl around the shared FcmMessaging on the first get(), then returns
 * that cached instance.
 */
package ir.dorravo.notification.messaging.fcm

import fcm.FcmHandlerImpl

internal object FcmHandlerImpl_Provider {
    private var instance: FcmHandlerImpl? = null
    fun get(): FcmHandlerImpl {
        if (instance == null) {
            instance = FcmHandlerImpl(
                messaging = FcmMessaging_Provider.get(),
            )
        }
        return instance!!
    }

}
