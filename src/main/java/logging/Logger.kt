/*
 * Formats and writes SDK log lines. The short v/d/i/w/e and the info/debug/error entry points all
 * call log with a priority, a tag, an optional sub-part, an optional message and key-value data.
 */
package logging

import android.util.Log

/**
 * The SDK's log, written to android.util.Log. A line reads "sub: message {key=value, ...}".
 */
object Logger {
    fun v(tag: String, message: String, vararg data: Pair<String, Any?>) = log(Log.VERBOSE, tag, null, message, data)
    fun d(tag: String, message: String, vararg data: Pair<String, Any?>) = log(Log.DEBUG, tag, null, message, data)
    fun i(tag: String, message: String, vararg data: Pair<String, Any?>) = log(Log.INFO, tag, null, message, data)
    fun w(tag: String, sub: String, message: String) = log(Log.WARN, tag, sub, message)
    fun e(tag: String, sub: String, message: String) = log(Log.ERROR, tag, sub, message)

    fun info(tag: String, sub: String, message: String? = null, vararg data: Pair<String, Any?>) =
        log(Log.INFO, tag, sub, message, data)

    fun debug(tag: String, sub: String, message: String? = null, vararg data: Pair<String, Any?>) =
        log(Log.DEBUG, tag, sub, message, data)

    fun error(tag: String, message: String, throwable: Throwable) =
        log(Log.ERROR, tag, null, message + "\n" + Log.getStackTraceString(throwable))

    private fun log(
        priority: Int,
        tag: String,
        sub: String?,
        message: String?,
        data: Array<out Pair<String, Any?>> = emptyArray()
    ) {
        // For example, info("Notification", "Notification Action", "APK download started",
        // "Download Id" to 7) logs "Notification Action: APK download started {Download Id=7}".
        // Null parts are dropped.
        val text = listOfNotNull(sub, message).joinToString(": ") +
            if (data.isEmpty()) "" else " " + data.toMap()
        // Every tag gets the Metrix- prefix, for example Metrix-Notification.
        Log.println(priority, "Metrix-$tag", text)
    }
}
