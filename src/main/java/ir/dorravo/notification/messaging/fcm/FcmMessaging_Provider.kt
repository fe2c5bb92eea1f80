/*
 * Creates a single FcmMessaging on the first get() from the post office and Moshi providers, then
 * keeps returning that instance.
 */
package ir.dorravo.notification.messaging.fcm

import fcm.FcmMessaging

import ir.dorravo.notification.di.MetrixMoshi_Provider
import ir.dorravo.notification.messaging.PostOffice_Provider

internal object FcmMessaging_Provider {
    private var instance: FcmMessaging? = null
    fun get(): FcmMessaging {
        if (instance == null) {
            instance = FcmMessaging(
                postOffice = PostOffice_Provider.get(),
                moshi = MetrixMoshi_Provider.get(),
            )
        }
        // The assertion holds because the branch above assigns instance whenever it was null.
        return instance!!
    }

}
