/*
 * The single executor thread is a daemon, so it never holds the JVM open. Catching Throwable
 * inside each task keeps any failure from reaching the executor, so later blocks still run.
 */
package core

import java.util.concurrent.Executors
import logging.Logger

/**
 * Runs the SDK's background work, one block at a time in the order given; a failing block is
 * logged.
 */
object AsyncRunner {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "metrix-async").apply { isDaemon = true } }

    fun execute(block: () -> Unit) {
        executor.execute {
            try {
                block()
            } catch (e: Throwable) {
                Logger.error("AsyncRunner", "Background work failed", e)
            }
        }
    }
}
