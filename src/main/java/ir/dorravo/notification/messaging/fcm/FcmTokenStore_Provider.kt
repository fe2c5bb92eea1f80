/*
 * Lazily creates a single FcmTokenStore from the shared FcmServiceManager and storage providers;
 * the first get() builds it and later calls reuse it.
 */
package ir.dorravo.notification.messaging.fcm

import fcm.FcmTokenStore

import ir.dorravo.notification.di.MetrixStorage_Provider

internal object FcmTokenStore_Provider {
    private var instance: FcmTokenStore? = null
    fun get(): FcmTokenStore {
        if (instance == null) {
            instance = FcmTokenStore(
                fcmServiceManager = FcmServiceManager_Provider.get(),
                metrixStorage = MetrixStorage_Provider.get(),
            )
        }
        return instance!!
    }

}
