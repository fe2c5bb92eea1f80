/*
 * Checked exception pairing a parse failure message with its underlying cause.
 */
package ir.dorravo.notification.messaging

class ParcelParseException(message: String, e: Throwable) : Exception(message, e)
