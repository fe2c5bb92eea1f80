// Stand-in for the androidx.work (WorkManager) library, which is served only as an Android AAR:
// the members this library calls. Work runs on one background thread of this process, after its
// initial delay, and is run again per its backoff while the worker answers retry. Constraints are
// kept but not checked, and nothing survives the process.
package androidx.work

import android.content.Context
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

enum class BackoffPolicy { EXPONENTIAL, LINEAR }

enum class ExistingWorkPolicy { REPLACE, KEEP, APPEND }

enum class NetworkType { NOT_REQUIRED, CONNECTED, UNMETERED }

class Data private constructor(private val values: Map<String, Any?>) {
    fun getString(key: String): String? = values[key] as? String
    fun getLong(key: String, defaultValue: Long): Long = values[key] as? Long ?: defaultValue

    class Builder {
        private val values = HashMap<String, Any?>()
        fun putString(key: String, value: String?) = apply { values[key] = value }
        fun putLong(key: String, value: Long) = apply { values[key] = value }
        fun build() = Data(HashMap(values))
    }

    companion object {
        @JvmField
        val EMPTY = Builder().build()
    }
}

class WorkerParameters(val inputData: Data, val runAttemptCount: Int)

abstract class ListenableWorker(context: Context, private val params: WorkerParameters) {
    val applicationContext: Context = context.applicationContext ?: context
    val inputData: Data get() = params.inputData
    val runAttemptCount: Int get() = params.runAttemptCount

    sealed class Result {
        class Success : Result()
        class Retry : Result()
        class Failure : Result()

        companion object {
            @JvmStatic fun success(): Result = Success()
            @JvmStatic fun retry(): Result = Retry()
            @JvmStatic fun failure(): Result = Failure()
        }
    }
}

abstract class Worker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    abstract fun doWork(): Result
}

class Constraints private constructor(val requiredNetworkType: NetworkType) {
    class Builder {
        private var networkType = NetworkType.NOT_REQUIRED
        fun setRequiredNetworkType(type: NetworkType) = apply { networkType = type }
        fun build() = Constraints(networkType)
    }
}

class OneTimeWorkRequest private constructor(
    val workerClass: Class<out ListenableWorker>,
    val inputData: Data,
    val constraints: Constraints,
    val initialDelayMillis: Long,
    val backoffPolicy: BackoffPolicy,
    val backoffDelayMillis: Long
) {
    class Builder(private val workerClass: Class<out ListenableWorker>) {
        private var inputData = Data.EMPTY
        private var constraints = Constraints.Builder().build()
        private var initialDelayMillis = 0L
        private var backoffPolicy = BackoffPolicy.EXPONENTIAL
        private var backoffDelayMillis = TimeUnit.SECONDS.toMillis(30)

        fun setInputData(data: Data) = apply { inputData = data }
        fun setConstraints(value: Constraints) = apply { constraints = value }
        fun setInitialDelay(duration: Long, unit: TimeUnit) = apply { initialDelayMillis = unit.toMillis(duration) }
        fun setBackoffCriteria(policy: BackoffPolicy, delay: Long, unit: TimeUnit) = apply {
            backoffPolicy = policy
            // No lower bound is applied to the delay here. WorkManager raises any backoff below
            // ten seconds up to ten seconds.
            backoffDelayMillis = unit.toMillis(delay)
        }
        fun build() = OneTimeWorkRequest(workerClass, inputData, constraints, initialDelayMillis, backoffPolicy, backoffDelayMillis)
    }
}

class WorkManager private constructor(private val context: Context) {
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "work-manager").apply { isDaemon = true } }
    private val uniqueWork = HashMap<String, ScheduledFuture<*>>()

    fun enqueue(request: OneTimeWorkRequest) {
        run(request, 0, request.initialDelayMillis)
    }

    @Synchronized
    fun enqueueUniqueWork(name: String, policy: ExistingWorkPolicy, request: OneTimeWorkRequest) {
        val existing = uniqueWork[name]
        if (existing != null && !existing.isDone) {
            // APPEND is handled like KEEP here, so the new request is dropped while the unique
            // work is still pending. WorkManager's APPEND runs the new request after the existing
            // one ends.
            if (policy != ExistingWorkPolicy.REPLACE) return
            existing.cancel(false)
        }
        // Only the future of the first attempt is stored. Once it has run, the retries it
        // scheduled are not tracked, so a later KEEP starts a second run. In WorkManager, unique
        // work stays held until it finishes.
        uniqueWork[name] = run(request, 0, request.initialDelayMillis)
    }

    private fun run(request: OneTimeWorkRequest, attempt: Int, delayMillis: Long): ScheduledFuture<*> =
        executor.schedule({
            val worker = request.workerClass
                .getDeclaredConstructor(Context::class.java, WorkerParameters::class.java)
                .apply { isAccessible = true }
                .newInstance(context, WorkerParameters(request.inputData, attempt)) as Worker
            if (worker.doWork() is ListenableWorker.Result.Retry) {
                val retry = attempt + 1
                val backoff = when (request.backoffPolicy) {
                    BackoffPolicy.LINEAR -> request.backoffDelayMillis * retry
                    BackoffPolicy.EXPONENTIAL -> request.backoffDelayMillis shl (retry - 1).coerceAtMost(20)
                }
                run(request, retry, backoff.coerceAtMost(MAX_BACKOFF_MILLIS))
            }
        }, delayMillis, TimeUnit.MILLISECONDS)

    companion object {
        private val MAX_BACKOFF_MILLIS = TimeUnit.HOURS.toMillis(5)
        private var instance: WorkManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): WorkManager =
            instance ?: WorkManager(context.applicationContext ?: context).also { instance = it }
    }
}
