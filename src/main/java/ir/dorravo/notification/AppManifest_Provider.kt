/*
 * Lazily builds one AppManifest from the context returned by Context_Provider, then returns that
 * same instance on every later call.
 */
package ir.dorravo.notification

import config.AppManifest
import ir.dorravo.notification.di.Context_Provider

object AppManifest_Provider {
    private var instance: AppManifest? = null

    fun get(): AppManifest {
        // The manifest is created on the first call only; after that the cached object is returned
        // without reading the context again.
        if (instance == null) {
            instance = AppManifest(Context_Provider.get())
        }
        return instance!!
    }
}
