/*
 * Checked exception carrying a message and the cause that triggered it.
 */
package ir.dorravo.notification.messaging

class MessageHandlingException(message: String, e: Throwable) : Exception(message, e)
