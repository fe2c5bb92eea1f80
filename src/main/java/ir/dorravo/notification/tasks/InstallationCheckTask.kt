/*
 * Checks whether an app install started by a notification actually happened, keyed by the download
 * id passed as input. It compares the package's current last update time with the one stored in
 * the pending install. It then sends an AppInstall or AppNotInstall tracking event carrying timing
 * data from the reporter's interaction stats. Afterwards it clears the message's stats and the
 * pending install entry, then reports success. Its spec needs no network.
 */
package ir.dorravo.notification.tasks

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.WorkerParameters
import notificationdi.NotificationComponent
import ir.dorravo.internal.task.MetrixTask
import ir.dorravo.notification.internal.NotificationException
import ir.dorravo.notification.messaging.TrackNotification
import ir.dorravo.notification.push.AppInstallException
import core.ServiceLocator
import utils.now
import kotlin.reflect.KClass
import logging.Logger
import scheduling.TaskResult
import scheduling.TaskSpec

internal class InstallationCheckTask(
    context: Context,
    workerParams: WorkerParameters
) : MetrixTask(
    name = "InstallationCheck",
    appContext = context,
    params = workerParams
) {

    override fun doWork(result: TaskResult) {
        val notificationComp = ServiceLocator.getComponent(NotificationComponent::class.java)
            ?: throw NotificationException("Component not found")

        val notificationAppInstaller = notificationComp.notificationAppInstaller()

        // A missing download_id defaults to 0, so the lookup only succeeds if a pending install is
        // stored under "0"; otherwise it throws.
        val downloadId = inputData.getLong("download_id", 0L)

        val pendingInstall = notificationAppInstaller.pendingInstalls[downloadId.toString()]
            ?: throw AppInstallException("Attempting to get pending install which does not exist", null)

        val appInfo = notificationAppInstaller.appInfoHelper.getAppInfo(pendingInstall.packageName)
        // A package that is not found gives null and counts as not installed. With a recorded time
        // of 1000, a current 2000 counts as installed but 1000 does not. A null recorded time
        // accepts any present package.
        val lastUpdateTime = appInfo?.lastUpdateTime()

        // The app counts as installed if it exists and was updated after the recorded update time
        val wasInstallSuccessful = lastUpdateTime != null &&
            (pendingInstall.lastUpdateTime == null || lastUpdateTime > pendingInstall.lastUpdateTime)

        val reporter = notificationAppInstaller.reporter
        val messageId = pendingInstall.messageId
        val previousVersion = pendingInstall.existingVersion

        if (wasInstallSuccessful) {
            Logger.debug(
                "Notification", "Notification Action",
                "Sending notification apk install success event to server", "Message Id" to messageId
            )
        } else {
            Logger.debug(
                "Notification", "Notification Action",
                "Sending notification apk not installed event to server", "Message Id" to messageId
            )
        }

        val stats = reporter.getInteractionStats(messageId)
        // appInfo is added only on success, where it is known to be non-null.
        val data = if (wasInstallSuccessful) {
            mutableMapOf(
                "appInfo" to appInfo.toString(),
                "installCheckedAt" to now().toMillis().toString()
            )
        } else {
            mutableMapOf("installCheckedAt" to now().toMillis().toString())
        }
        if (previousVersion != null) {
            data["previousVersion"] = previousVersion
        }
        // Each stats timestamp is added only when present, so the event may carry any subset of
        // them.
        stats?.publishTime?.let { data["publishedAt"] = it.toMillis().toString() }
        stats?.clickTime?.let { data["clickedAt"] = it.toMillis().toString() }
        stats?.apkDownloadTime?.let { data["downloadedAt"] = it.toMillis().toString() }

        val notification = TrackNotification(
            if (wasInstallSuccessful) "AppInstall" else "AppNotInstall",
            messageId,
            data
        )
        reporter.messageSender.send(notification)
        // Stats and the pending entry are removed only after send returns, so an earlier throw
        // leaves them in place.
        reporter.interactionStats.remove(messageId)

        notificationAppInstaller.pendingInstalls.remove(downloadId.toString())

        result.set(ListenableWorker.Result.success())
    }

    internal class InstallationCheckSpec : TaskSpec() {
        override fun getNetworkType(): NetworkType {
            return NetworkType.NOT_REQUIRED
        }

        override fun getWorkerClass(): KClass<out MetrixTask> {
            return InstallationCheckTask::class
        }
    }
}
