/*
 * Defines a notification action that downloads and installs an app. Its fields are read from JSON
 * with the key names given here, and fields that are omitted take the defaults shown. When
 * executed, it passes these fields, along with the message id, to the installer.
 */
package ir.dorravo.notification.actions

import action.ActionContext
import action.NotificationAction
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.notification.push.AppInstallException
import time.Time
import logging.Logger
import utils.StringUtils

@JsonClass(generateAdapter = true)
class DownloadAppAction(
    @Json(name = "dl_url")
    val downloadUrl: String,
    @Json(name = "package_name")
    val packageName: String,
    @Json(name = "open_immediate")
    val openImmediate: Boolean = true,
    @Json(name = "notif_title")
    val fileTitle: String? = null,
    @Json(name = "time_to_install")
    val timeToInstall: Time? = null
) : NotificationAction {

    @Throws(AppInstallException::class)
    override fun execute(actionContext: ActionContext) {
        Logger.info(TAG, "Notification Action", "Executing Download App Action")
        // downloadUrl is non-nullable, so this check only skips an empty URL, and in that case
        // nothing is downloaded.
        if (StringUtils.isNotNullOrEmpty(downloadUrl)) {
            // The downloader is created lazily, so the first action to reach this line triggers
            // its creation.
            actionContext.downloaderLazy.value.notificationAppInstaller().downloadAndInstall(
                    actionContext.message.messageId,
                    packageName,
                    downloadUrl,
                    openImmediate,
                    fileTitle,
                    timeToInstall
            )
        }
    }

    companion object {
        private const val TAG = "Notification"
    }
}
