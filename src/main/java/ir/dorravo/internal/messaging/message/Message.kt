/*
 * Every new upstream message gets a random UUID as its id and the current time. Its signature
 * starts null, and all three can be reassigned.
 */
package ir.dorravo.internal.messaging.message

import java.util.UUID
import time.Time
import utils.now

/**
 * An upstream message; its type names the class it is registered under.
 */
abstract class Message(var type: String) {
    var id: String = UUID.randomUUID().toString()
    var signature: String? = null
    var time: Time = now()
}
