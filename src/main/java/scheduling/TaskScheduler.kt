/*
 * Turns a TaskSpec into a one-time WorkManager request. The request carries the spec's worker
 * class, the input data, a required network type, an optional initial delay and optional backoff,
 * and is then enqueued either plain or as unique named work.
 */
package scheduling

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import time.Time

class TaskScheduler(private val context: Context) {
    fun schedule(spec: TaskSpec, data: Data = Data.EMPTY, initialDelay: Time? = null) {
        val builder = OneTimeWorkRequest.Builder(spec.getWorkerClass().java)
            .setInputData(data)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(spec.getNetworkType()).build())
        // Without a delay the work may run as soon as its network constraint is met.
        initialDelay?.let { builder.setInitialDelay(it.toMillis(), TimeUnit.MILLISECONDS) }
        // Backoff is set only when the spec gives both a policy and a delay; if either is null,
        // WorkManager's default backoff applies.
        spec.getBackoffPolicy()?.let { policy ->
            spec.getBackoffDelay()?.let { builder.setBackoffCriteria(policy, it.toMillis(), TimeUnit.MILLISECONDS) }
        }
        val workManager = WorkManager.getInstance(context)
        val name = spec.getWorkName()
        if (name == null) {
            workManager.enqueue(builder.build())
        } else {
            // Under a name, the spec's existing-work policy decides what happens when work with
            // that name is already queued.
            workManager.enqueueUniqueWork(name, spec.getExistingWorkPolicy(), builder.build())
        }
    }
}
