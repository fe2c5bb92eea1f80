/*
 * Forwards each get call to the core component's metrixStorage accessor without caching.
 */
package ir.dorravo.notification.di

import component.CoreComponentHolder

internal object MetrixStorage_Provider  {
    fun get() = CoreComponentHolder.coreComponent.metrixStorage()
}
