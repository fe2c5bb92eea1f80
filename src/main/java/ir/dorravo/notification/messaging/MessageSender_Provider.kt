/*
 * Builds a MessageSender around MessageCourier_Provider's instance on the first get and returns it
 * afterwards.
 */
package ir.dorravo.notification.messaging

import messaging.MessageSender
import ir.dorravo.internal.messaging.message.MessageCourier_Provider

object MessageSender_Provider {

  private var instance: MessageSender? = null

  fun get(): MessageSender {
    return instance ?: MessageSender(MessageCourier_Provider.get()).also { instance = it }
  }
}
