/*
 * MetrixInitializer marks each phase done, and all four phase methods lock the same object. A
 * block given while a phase is being marked is therefore either queued before the queue is
 * drained, or run at once afterward. Never both, never neither. Every block runs through
 * runSafely, so a throwing block is logged and does not stop the rest.
 */
package core

import logging.Logger

/**
 * Runs blocks at the two start phases: a block given before its phase has ended waits for it, a
 * block given after it runs at once.
 */
object Metrix {
    private val preInitBlocks = mutableListOf<() -> Unit>()
    private val postInitBlocks = mutableListOf<() -> Unit>()
    private var preInitDone = false
    private var postInitDone = false

    fun runSafely(block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            Logger.error("Metrix", "Unhandled error", e)
        }
    }

    @Synchronized
    internal fun onPreInitialize(block: () -> Unit) {
        if (preInitDone) runSafely(block) else preInitBlocks.add(block)
    }

    @Synchronized
    internal fun onPostInitialize(block: () -> Unit) {
        if (postInitDone) runSafely(block) else postInitBlocks.add(block)
    }

    @Synchronized
    fun preInitialized() {
        preInitDone = true
        // Blocks run while the lock is held. A block that registers another for this same phase
        // re-enters the lock, finds the flag already set and runs it immediately.
        preInitBlocks.forEach(::runSafely)
        preInitBlocks.clear()
    }

    @Synchronized
    fun postInitialized() {
        postInitDone = true
        postInitBlocks.forEach(::runSafely)
        postInitBlocks.clear()
    }
}

fun onPreInitialize(block: () -> Unit) = Metrix.onPreInitialize(block)

fun onPostInitialize(block: () -> Unit) = Metrix.onPostInitialize(block)
