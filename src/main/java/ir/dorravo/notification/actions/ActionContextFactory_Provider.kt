/*
 * Builds a single ActionContextFactory from MetrixMoshi_Provider and Context_Provider on the first
 * get() call and hands back that instance on every later call.
 */
package ir.dorravo.notification.actions

import action.ActionContextFactory
import ir.dorravo.notification.di.Context_Provider
import ir.dorravo.notification.di.MetrixMoshi_Provider

internal object ActionContextFactory_Provider {
    private lateinit var instance: ActionContextFactory

    fun get(): ActionContextFactory {
        if (!this::instance.isInitialized) {
            instance = ActionContextFactory(
                MetrixMoshi_Provider.get(),
                Context_Provider.get()
            )
        }
        return instance
    }
}
