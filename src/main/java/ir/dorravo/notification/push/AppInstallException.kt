/*
 * A plain Exception subclass that carries a message and an optional cause.
 */
package ir.dorravo.notification.push

internal class AppInstallException(message: String, e: Throwable?) : Exception(message, e) {
}
