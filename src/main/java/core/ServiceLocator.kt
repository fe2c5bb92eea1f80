/*
 * Keeps one component per class in a map guarded by the object's lock. Registering a class again
 * replaces the earlier component, and a class never registered yields null.
 */
package core

import logging.Logger

/**
 * Holds the components of the started modules, one per component type.
 */
object ServiceLocator {
    private val components = HashMap<Class<*>, Any>()

    @Synchronized
    fun <T : Any> register(name: String, type: Class<T>, component: T) {
        Logger.v("ServiceLocator", "Registering component", "Name" to name)
        components[type] = component
    }

    @Synchronized
    fun <T> getComponent(type: Class<T>): T? = type.cast(components[type])
}
