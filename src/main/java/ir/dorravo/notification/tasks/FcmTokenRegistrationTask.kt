/*
 * Runs as a background work item that waits on the FCM token store's status and turns it into a
 * work result. A synced token gives success; any other status saves the registration cause, marks
 * the token pending and asks for a retry. Dependencies come from the notification component's
 * inject call at the start of doWork. The nested spec requires a connected network, replaces
 * queued work of the same name, and reads its backoff settings from stored configuration.
 */
package ir.dorravo.notification.tasks

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.WorkerParameters
import notificationdi.NotificationComponent
import fcm.FcmTokenManager
import fcm.FcmTokenState
import fcm.FcmTokenStore
import ir.dorravo.internal.task.MetrixTask
import ir.dorravo.notification.internal.NotificationException
import core.MetrixStorage
import core.ServiceLocator
import time.Time
import utils.TimeManager
import utils.fromMillis
import utils.fromSeconds
import kotlin.reflect.KClass
import logging.Logger
import scheduling.TaskResult
import scheduling.TaskSpec

class FcmTokenRegistrationTask(
    context: Context,
    workerParams: WorkerParameters
) : MetrixTask(
    name = "FcmTokenRegistration",
    appContext = context,
    params = workerParams
) {

    /**
     * Both are set by notificationComponent.inject in doWork, and reading them before that throws.
     */
    lateinit var fcmTokenStore: FcmTokenStore
    lateinit var fcmTokenManager: FcmTokenManager

    override fun doWork(result: TaskResult) {
        TimeManager.ensureInitialized()

        val notificationComponent = ServiceLocator
            .getComponent(NotificationComponent::class.java) ?: throw NotificationException("Component not found")

        notificationComponent.inject(this)

        // A missing "cause" input becomes an empty string rather than null.
        val cause = inputData
            .getString("cause")
            .orEmpty()

        // Each emitted status is mapped, and a failure inside the handler becomes Result.failure
        // through getOrDefault.
        fcmTokenStore.observeStatus()
            .map { handleRegistrationResult(cause, it) }
            .subscribe { result.set(it.getOrDefault(ListenableWorker.Result.failure())) }
    }

    /**
     * Exceptions from the token manager are caught and logged here, and the caller turns them into
     * a failed work result.
     */
    private fun handleRegistrationResult(
        cause: String,
        status: FcmTokenState
    ): kotlin.Result<ListenableWorker.Result> = runCatching {
        if (status == FcmTokenState.SYNCED)
            ListenableWorker.Result.success()
        else {
            fcmTokenManager.saveRegistrationCause(cause)
            fcmTokenManager.markPending()
            ListenableWorker.Result.retry()
        }
    }.onFailure {
        Logger.error("FCM", "The FCM token registration has been failed", it)
    }

    internal class FcmTokenRegistrationSpec : TaskSpec() {
        override fun getNetworkType(): NetworkType {
            return NetworkType.CONNECTED
        }

        override fun getExistingWorkPolicy(): ExistingWorkPolicy {
            return ExistingWorkPolicy.REPLACE
        }

        override fun getWorkerClass(): KClass<out MetrixTask> {
            return FcmTokenRegistrationTask::class
        }

        override fun getWorkName(): String {
            return "metrix_fcm_token_registration"
        }

        override fun getBackoffPolicy(): BackoffPolicy {
            return config.storedObject(
                key = "registration_backoff_policy",
                defaultValue = BackoffPolicy.EXPONENTIAL,
                clazz = BackoffPolicy::class.java
            ).get()
        }

        /**
         * A stored delay of zero or more milliseconds is used as is, so 5000 gives 5 seconds. The
         * default of -1, or any other negative value, falls back to 30 seconds.
         */
        override fun getBackoffDelay(): Time {
            val delay = config
                .storedLong(key = "registration_backoff_delay", defaultValue = -1L).get()

            return if (delay >= 0L) fromMillis(delay)
            else fromSeconds(30)
        }

        private object ConfigLookup : () -> MetrixStorage {
            override fun invoke(): MetrixStorage {
                return ServiceLocator
                    .getComponent(NotificationComponent::class.java)
                    ?.metrixStorage() ?: throw NotificationException("Component not found")
            }
        }

        /**
         * This is resolved on the first config read, so the component must be registered by then
         * or a NotificationException is thrown.
         */
        private val config by lazy(ConfigLookup)
    }
}
