/*
 * RxJava subscription helpers that log failures under the tags joined with ", ". The Observable
 * forms resubscribe after every error, so later items still reach the handler. The Completable
 * forms run their block only on completion.
 */
package rx

import io.reactivex.Completable
import io.reactivex.Observable
import logging.Logger

/**
 * Subscribes to a hot source: every item goes to [handler]; an error, of the source or of the
 * handler, is logged under [tags] and given to [errorHandler], and the subscription goes on.
 */
fun <T> Observable<T>.subscribeWithHandler(
    tags: Array<String>,
    errorHandler: (Throwable) -> Unit,
    handler: (T) -> Unit
) = doOnNext(handler)
    .doOnError {
        Logger.error(tags.joinToString(), "Handling failed", it)
        errorHandler(it)
    }
    .retry()
    .subscribe()

fun <T> Observable<T>.subscribeEach(tags: Array<String>, handler: (T) -> Unit) =
    subscribeWithHandler(tags, {}, handler)

fun Completable.subscribeAndThen(tags: Array<String>, block: () -> Unit) =
    subscribe({ block() }, { Logger.error(tags.joinToString(), "Failed", it) })

fun Completable.subscribeCompletable(tags: Array<String>) = subscribeAndThen(tags) {}
