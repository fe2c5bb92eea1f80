/*
 * Lazily creates and caches one FcmServiceManager, built from the context and app manifest
 * providers, so every get() after the first returns the same object.
 */
package ir.dorravo.notification.messaging.fcm

import fcm.FcmServiceManager

import ir.dorravo.notification.AppManifest_Provider
import ir.dorravo.notification.di.Context_Provider

internal object FcmServiceManager_Provider {
    private var instance: FcmServiceManager? = null
    fun get(): FcmServiceManager {
        if (instance == null) {
            instance = FcmServiceManager(
                context = Context_Provider.get(),
                appManifest = AppManifest_Provider.get(),
            )
        }
        return instance!!
    }

}
