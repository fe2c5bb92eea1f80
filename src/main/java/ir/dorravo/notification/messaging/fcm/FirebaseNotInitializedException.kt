/*
 * A plain Exception subclass that carries a message and an optional cause.
 */
package ir.dorravo.notification.messaging.fcm

internal class FirebaseNotInitializedException(message: String, e: Throwable?) : Exception(message, e) {
}
