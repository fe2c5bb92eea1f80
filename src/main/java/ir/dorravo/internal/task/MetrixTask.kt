/*
 * Adapts WorkManager's Worker to the SDK. The final doWork gives subclasses a TaskResult and
 * returns whatever they set in it.
 */
package ir.dorravo.internal.task

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import logging.Logger
import scheduling.TaskResult

/**
 * A background task run by WorkManager; [doWork] reports its outcome through the TaskResult.
 */
abstract class MetrixTask(
    private val name: String,
    appContext: Context,
    params: WorkerParameters
) : Worker(appContext, params) {

    abstract fun doWork(result: TaskResult)

    final override fun doWork(): Result {
        val result = TaskResult()
        return try {
            doWork(result)
            // If a subclass sets no result or throws an Exception, the work fails, and WorkManager
            // does not retry a failure.
            result.value ?: Result.failure()
        } catch (e: Exception) {
            Logger.error("Task", "Task $name failed", e)
            Result.failure()
        }
    }
}
