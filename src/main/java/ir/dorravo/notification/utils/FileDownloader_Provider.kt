/*
 * Hands out one shared FileDownloader, built on the first get call from the shared context and the
 * shared HttpUtils instance.
 */
package ir.dorravo.notification.utils

import ir.dorravo.notification.di.Context_Provider

// Lazily created shared instance
object FileDownloader_Provider {

    private var instance: FileDownloader? = null

    fun get(): FileDownloader {
        if (instance == null) {
            instance = FileDownloader(Context_Provider.get(), HttpUtils_Provider.get())
        }
        return instance!!
    }
}
