/*
 * Forwards each get call to the core component's taskScheduler accessor without caching.
 */
package ir.dorravo.notification.di

import component.CoreComponentHolder

internal object TaskScheduler_Provider  {
    fun get() = CoreComponentHolder.coreComponent.taskScheduler()
}
