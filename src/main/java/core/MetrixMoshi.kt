/*
 * addAdapter runs each setup on one shared builder and then publishes a fresh Moshi. Adapters
 * added earlier therefore stay, and readers of moshi get either the whole old instance or the
 * whole new one.
 */
package core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * The SDK's Moshi; modules add the adapters that their JSON needs.
 */
class MetrixMoshi {
    private val builder = Moshi.Builder()

    @Volatile
    var moshi: Moshi = builder.build()
        private set

    @Synchronized
    fun addAdapter(adapter: (Moshi.Builder) -> Unit) {
        adapter(builder)
        moshi = builder.build()
    }

    fun <T> adapter(clazz: Class<T>): JsonAdapter<T> = moshi.adapter(clazz)
}
