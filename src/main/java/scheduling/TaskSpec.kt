/*
 * Subclasses state the worker class and the network type. The open getters supply the defaults
 * that TaskScheduler reads when it builds and enqueues the request.
 */
package scheduling

import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import ir.dorravo.internal.task.MetrixTask
import kotlin.reflect.KClass
import time.Time

/**
 * How a task is scheduled. Without a work name the task is not unique; without a backoff policy
 * WorkManager's default applies.
 */
abstract class TaskSpec {
    abstract fun getNetworkType(): NetworkType
    abstract fun getWorkerClass(): KClass<out MetrixTask>
    open fun getWorkName(): String? = null
    /**
     * With KEEP, a new request under a name that is already pending is dropped and the queued one
     * stays.
     */
    open fun getExistingWorkPolicy(): ExistingWorkPolicy = ExistingWorkPolicy.KEEP
    open fun getBackoffPolicy(): BackoffPolicy? = null
    open fun getBackoffDelay(): Time? = null
}
