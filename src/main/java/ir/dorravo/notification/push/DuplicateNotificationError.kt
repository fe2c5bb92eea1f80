/*
 * Despite its name, this extends Exception rather than Error, with a message and an optional
 * cause.
 */
package ir.dorravo.notification.push

internal class DuplicateNotificationError(message: String, e: Throwable?) : Exception(message, e) {
}
