/*
 * Sets up the process-wide core, then starts the modules in two phases. After each phase, the
 * blocks queued in Metrix are released.
 */
package initializer

import android.content.Context
import component.CoreComponentHolder
import core.Metrix
import core.ServiceLocator
import coredi.CoreComponent
import coredi.CoreComponentImpl
import ir.dorravo.notification.NotificationInitializer
import logging.Logger
import referrer.ReferrerLifecycle
import referrerdi.ReferrerComponent
import referrerdi.ReferrerComponentHolder

/**
 * Starts the SDK once per process: builds and registers the core component, then runs every
 * module's initializer, all pre-initializations first and then the post-initializations of the
 * modules whose pre-initialization succeeded.
 */
object MetrixInitializer {
    private var initialized = false

    /**
     * True only until the first initialize with a non-null context begins.
     */
    fun isEnabled(): Boolean = !initialized

    @Synchronized
    fun initialize(context: Context?) {
        // A null context or a second call does nothing. The flag is set before any work, so a
        // start that throws midway is not retried.
        if (context == null || initialized) return
        initialized = true
        val coreComponent = CoreComponentImpl(context)
        // The holder is set before any module runs, because MessageCourier_Provider reads the core
        // component from it.
        CoreComponentHolder.coreComponent = coreComponent
        ServiceLocator.register("Core", CoreComponent::class.java, coreComponent)
        ReferrerComponentHolder.referrerComponent = ReferrerComponent(ReferrerLifecycle())

        val initializers: List<Initializer> = listOf(NotificationInitializer())
        // Each preInitialize runs in list order, and only those that return are kept. An Exception
        // is logged here, but an Error is not caught.
        val started = initializers.filter { initializer ->
            try {
                initializer.preInitialize(context)
                true
            } catch (e: Exception) {
                Logger.error("Initialization", "Pre-initialization of ${initializer.javaClass.simpleName} failed", e)
                false
            }
        }
        // Blocks queued for the first phase run before any module's postInitialize.
        Metrix.preInitialized()
        // runSafely wraps each postInitialize, so one failure stops neither the others nor the
        // final phase signal.
        started.forEach { Metrix.runSafely { it.postInitialize(context) } }
        Metrix.postInitialized()
    }
}
