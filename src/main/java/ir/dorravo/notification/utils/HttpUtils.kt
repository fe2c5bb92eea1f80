/*
 * Opens an HTTP connection for a URL and returns its body stream, or closes the connection and
 * throws HttpError carrying the status code and message.
 */
package ir.dorravo.notification.utils

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class HttpUtils {

    @Throws(IOException::class, HttpError::class)
    fun openStream(url: String): InputStream {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Reading responseCode sends the request; any code below 400, including 3xx, counts as
        // success.
        return if (connection.responseCode < 400) {
            connection.inputStream
        } else {
            connection.errorStream?.close()
            connection.disconnect()
            throw HttpError(connection.responseCode, connection.responseMessage)
        }
    }

    class HttpError(private val statusCode: Int, private val reason: String) :
        Exception("Http Error: $statusCode $reason")
}
