/*
 * Keeps a single ScreenWaker, created from the shared context the first time get is called, then
 * reused.
 */
package ir.dorravo.notification.utils

import ir.dorravo.notification.di.Context_Provider
import screen.ScreenWaker

// Lazily created shared instance
object ScreenWaker_Provider {

    private var instance: ScreenWaker? = null

    fun get(): ScreenWaker {
        if (instance == null) {
            instance = ScreenWaker(Context_Provider.get())
        }
        return instance!!
    }
}
