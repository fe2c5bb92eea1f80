/*
 * Lazily creates one MessageRegistrar from MessageRegistry_Provider's instance and returns that
 * same object on later calls.
 */
package ir.dorravo.notification.messaging

import messaging.MessageRegistrar
import ir.dorravo.internal.messaging.message.MessageRegistry_Provider

object MessageRegistrar_Provider {

  private var instance: MessageRegistrar? = null

  fun get(): MessageRegistrar {
    return instance ?: MessageRegistrar(MessageRegistry_Provider.get()).also { instance = it }
  }
}
