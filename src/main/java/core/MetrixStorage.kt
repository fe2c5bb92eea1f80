/*
 * Each stored value reads and writes one key in the "metrix_storage" preferences file. Reads
 * decode with the adapter fetched at that moment, and writes encode and apply. StoredMap keeps a
 * whole map under one key, so each put or remove reads, changes and rewrites the full map.
 */
package core

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Values kept across process starts in shared preferences, each as JSON written with the SDK's
 * Moshi.
 */
class MetrixStorage(context: Context, private val moshi: MetrixMoshi) {
    private val prefs = context.getSharedPreferences("metrix_storage", Context.MODE_PRIVATE)

    fun <T> storedObject(key: String, defaultValue: T, clazz: Class<T>) =
        StoredValue(key, defaultValue) { moshi.adapter(clazz) }

    fun storedLong(key: String, defaultValue: Long) =
        storedObject(key, defaultValue, Long::class.javaObjectType)

    fun storedString(key: String, defaultValue: String) =
        storedObject(key, defaultValue, String::class.java)

    fun <T> storedMap(key: String, clazz: Class<T>) = StoredMap<T>(key) {
        moshi.moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, clazz))
    }

    inner class StoredValue<T>(
        private val key: String,
        private val defaultValue: T,
        private val adapter: () -> JsonAdapter<T>
    ) : ReadWriteProperty<Any?, T> {
        /**
         * An absent key gives the default, and so does a stored JSON null, because fromJson
         * returns null. For example, storedLong("n", 0) with nothing saved returns 0.
         */
        fun get(): T = prefs.getString(key, null)?.let { adapter().fromJson(it) } ?: defaultValue
        fun set(value: T) = prefs.edit().putString(key, adapter().toJson(value)).apply()
        fun delete() = prefs.edit().remove(key).apply()
        override fun getValue(thisRef: Any?, property: KProperty<*>) = get()
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = set(value)
    }

    inner class StoredMap<T>(key: String, adapter: () -> JsonAdapter<Map<String, T>>) {
        private val stored = StoredValue(key, emptyMap(), adapter)

        operator fun get(id: String): T? = stored.get()[id]

        @Synchronized
        operator fun set(id: String, value: T) = stored.set(stored.get() + (id to value))

        @Synchronized
        fun remove(id: String) = stored.set(stored.get() - id)

        fun all(): Map<String, T> = stored.get()
    }
}
