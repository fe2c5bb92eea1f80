/*
 * Holds the process's core component. Reading it before MetrixInitializer sets it throws.
 */
package component

import coredi.CoreComponent

object CoreComponentHolder {
    lateinit var coreComponent: CoreComponent
}
