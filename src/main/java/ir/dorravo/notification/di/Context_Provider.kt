/*
 * Returns the context exposed by the shared core component in CoreComponentHolder.
 */
package ir.dorravo.notification.di

import component.CoreComponentHolder

internal object Context_Provider  {
    fun get() = CoreComponentHolder.coreComponent.context()
}
