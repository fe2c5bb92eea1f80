/*
 * send finds the message's concrete class by its type in MessageRegistry, serializes it with that
 * class's adapter and POSTs the JSON to "messages". registerToken POSTs {"token": ...} to "token".
 * MessageCourier_Provider builds one courier lazily from the core component, so it works only
 * after MetrixInitializer has set CoreComponentHolder.
 */
package ir.dorravo.internal.messaging.message

import android.content.Context
import com.squareup.moshi.JsonAdapter
import component.CoreComponentHolder
import core.MetrixMoshi
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Delivers upstream messages to the SDK's server as JSON. The host app gives the server's
 * address as the string resource "dorravo_server_address".
 */
class MessageCourier(
    private val context: Context,
    private val moshi: MetrixMoshi,
    private val registry: MessageRegistry
) {
    @Throws(IOException::class)
    fun send(message: Message) {
        val clazz = registry.classOf(message.type)
            ?: throw IllegalArgumentException("Message type ${message.type} is not registered")
        @Suppress("UNCHECKED_CAST")
        post("messages", (moshi.moshi.adapter(clazz) as JsonAdapter<Message>).toJson(message))
    }

    @Throws(IOException::class)
    fun registerToken(token: String) {
        // For token "abc", the body is {"token":"abc"}.
        post("token", moshi.moshi.adapter(Map::class.java).toJson(mapOf("token" to token)))
    }

    private fun post(path: String, body: String) {
        // getIdentifier returns 0 for a missing resource. Because the lookup happens at every
        // post, each call fails with IOException rather than failing once at start.
        val id = context.resources.getIdentifier("dorravo_server_address", "string", context.packageName)
        if (id == 0) throw IOException("No server address: the string resource dorravo_server_address is missing")
        // Trailing slashes are trimmed before joining, so a base of "api/" or "api" with path
        // "token" both give "api/token".
        val connection = URL(context.getString(id).trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // The body is written as UTF-8, Kotlin's default for toByteArray.
            connection.outputStream.use { it.write(body.toByteArray()) }
            // Any status outside 200..299, such as 404 or 500, becomes an IOException carrying the
            // code and message.
            if (connection.responseCode !in 200..299) {
                throw IOException("Server answered ${connection.responseCode} ${connection.responseMessage}")
            }
        } finally {
            // The connection is released on success and on failure alike.
            connection.disconnect()
        }
    }
}

object MessageCourier_Provider {
    private var instance: MessageCourier? = null

    /**
     * The courier is built on the first call, and later calls return the same one.
     */
    fun get(): MessageCourier = instance ?: MessageCourier(
        CoreComponentHolder.coreComponent.context(),
        CoreComponentHolder.coreComponent.metrixMoshi(),
        MessageRegistry_Provider.get()
    ).also { instance = it }
}
