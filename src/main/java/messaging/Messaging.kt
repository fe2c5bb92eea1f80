/*
 * Downstream messages enter through PostOffice.deliver as RawMessage. They are published on a
 * relay, filtered by type and parsed with the adapter a MessageAdapterFactory builds. Upstream
 * messages leave through MessageSender. The two error handlers log parse and handling failures.
 */
package messaging

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import core.AsyncRunner
import core.MetrixMoshi
import io.reactivex.Maybe
import io.reactivex.Observable
import ir.dorravo.internal.messaging.message.Message
import ir.dorravo.internal.messaging.message.MessageCourier
import ir.dorravo.internal.messaging.message.MessageRegistry
import ir.dorravo.notification.messaging.MessageHandlingException
import logging.Logger
import rx.subscribeWithHandler

/** A downstream message as it arrived: its type and its JSON object. */
class RawMessage(val type: Int, val data: Map<String, Any?>)

/** Pairs a downstream message type with the adapter that reads it. */
open class MessageAdapterFactory<T>(val messageType: Int, val builder: (Moshi) -> JsonAdapter<T>)

/**
 * Hands every downstream message, on the SDK's background thread, to the handlers of its type.
 */
class PostOffice(private val moshi: MetrixMoshi) {
    /**
     * A PublishRelay keeps nothing, so a handler never sees a message delivered before it
     * subscribed.
     */
    val incomingMessages: PublishRelay<RawMessage> = PublishRelay.create()

    fun deliver(message: RawMessage) = AsyncRunner.execute { incomingMessages.accept(message) }

    /**
     * The messages of the factory's type, read. A message that cannot be read goes to
     * [parseErrorHandler] when one is given, else it is the stream's error.
     */
    fun <T> observe(factory: MessageAdapterFactory<T>, parseErrorHandler: ((Throwable) -> Unit)?): Observable<T> =
        incomingMessages.filter { it.type == factory.messageType }.flatMapMaybe { raw ->
            val parsed = Maybe.fromCallable { factory.builder(moshi.moshi).fromJsonValue(raw.data) }
            // An adapter returning null gives an empty Maybe, so that message is skipped. Without
            // a handler, a parse error ends the observed stream and that subscriber gets no later
            // messages of the type. With a handler, the error is passed to it and the message is
            // dropped.
            if (parseErrorHandler == null) parsed else parsed.doOnError(parseErrorHandler).onErrorComplete()
        }

    fun <T> register(factory: MessageAdapterFactory<T>, handler: (T) -> Unit, errorHandler: (Throwable) -> Unit) {
        // No parse handler is passed, so a parse failure reaches subscribeWithHandler as a stream
        // error.
        observe(factory, null).subscribeWithHandler(arrayOf("Messaging"), errorHandler, handler)
    }
}

object MessagingErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = Logger.error("Messaging", "Handling a message failed", error)
}

class ParserErrorHandler(private val factory: MessageAdapterFactory<*>) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) =
        Logger.error("Messaging", "Reading a message of type ${factory.messageType} failed", error)
}

/** Holds the upstream message types of the notification module. */
class MessageRegistrar(val registry: MessageRegistry)

/** Sends upstream messages in the background; a message that cannot be delivered is logged. */
class MessageSender(private val courier: MessageCourier) {
    fun send(message: Message) = AsyncRunner.execute {
        try {
            courier.send(message)
        } catch (e: Exception) {
            // Failures are wrapped with the message id and logged; nothing is retried.
            Logger.error("Messaging", "Sending failed", MessageHandlingException("Message ${message.id} was not sent", e))
        }
    }
}
