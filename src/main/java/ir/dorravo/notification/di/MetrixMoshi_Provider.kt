/*
 * Forwards each get call to the core component's metrixMoshi accessor without caching.
 */
package ir.dorravo.notification.di

import component.CoreComponentHolder

internal object MetrixMoshi_Provider  {
    fun get() = CoreComponentHolder.coreComponent.metrixMoshi()
}
