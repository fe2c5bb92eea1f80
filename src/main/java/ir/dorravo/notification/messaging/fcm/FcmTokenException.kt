/*
 * A plain Exception subclass that passes a message and an optional cause through.
 */
package ir.dorravo.notification.messaging.fcm

internal class FcmTokenException(message: String, e: Throwable?):Exception(message,e){
}
