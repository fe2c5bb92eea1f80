/*
 * Base exception for notification failures, with a message and an optional cause.
 */
package ir.dorravo.notification.internal

open class NotificationException(message: String, cause: Throwable? = null) : Exception(message, cause)
