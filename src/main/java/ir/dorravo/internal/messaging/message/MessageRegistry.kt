/*
 * Maps type names to Message classes under the registry's lock. After build, register throws
 * IllegalStateException, while lookups keep working. MessageRegistry_Provider holds one shared
 * registry, created at its first get.
 */
package ir.dorravo.internal.messaging.message

/**
 * The upstream message types: each module registers its types, then the registry is built and
 * takes no more.
 */
class MessageRegistry {
    private val types = HashMap<String, Class<out Message>>()
    private var built = false

    @Synchronized
    fun register(type: String, clazz: Class<out Message>) {
        check(!built) { "Message type $type registered after the registry was built" }
        // Registering a type again replaces its class.
        types[type] = clazz
    }

    @Synchronized
    fun build() {
        built = true
    }

    @Synchronized
    fun classOf(type: String): Class<out Message>? = types[type]
}

object MessageRegistry_Provider {
    private var instance: MessageRegistry? = null

    fun get(): MessageRegistry = instance ?: MessageRegistry().also { instance = it }
}
