/*
 * Creates one PostOffice from MetrixMoshi_Provider's object on the first get and reuses it
 * afterwards.
 */
package ir.dorravo.notification.messaging

import messaging.PostOffice
import ir.dorravo.notification.di.MetrixMoshi_Provider

object PostOffice_Provider {

  private var instance: PostOffice? = null

  fun get(): PostOffice {
    return instance ?: PostOffice(MetrixMoshi_Provider.get()).also { instance = it }
  }
}
