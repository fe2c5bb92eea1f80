/*
 * A notification action that may do two independent things: hand an app download and install to
 * the downloader, and open a web page in WebViewActivity. Each step runs only when
 * UrlUtils.isValidUrl accepts its URL, so one, both or neither may happen. When both run, the
 * download always starts first.
 */
package ir.dorravo.notification.actions

import action.ActionContext
import action.NotificationAction

import android.content.Intent

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import ir.dorravo.notification.push.AppInstallException
import ir.dorravo.notification.ui.WebViewActivity

import logging.Logger

import time.Time

import util.UrlUtils

@JsonClass(generateAdapter = true)
internal class DownloadAndWebViewAction(
    @Json(name = "url")
    val webUrl: String? = null,
    @Json(name = "dl_url")
    val downloadUrl: String,
    @Json(name = "package_name")
    val packageName: String,
    @Json(name = "open_immediate")
    val openImmediate: Boolean = false,
    @Json(name = "notif_title")
    val fileTitle: String? = null,
    @Json(name = "time_to_install")
    val timeToInstall: Time? = null
) : NotificationAction {

    @Throws(AppInstallException::class)
    override fun execute(actionContext: ActionContext) {
        Logger.info("Notification", "Notification Action", "Executing Download And WebView Action")
        if (UrlUtils.isValidUrl(downloadUrl)) {
            // The downloader is reached only inside this branch, and the message id, package name
            // and install options are passed on unchanged.
            actionContext.downloaderLazy.value.notificationAppInstaller().downloadAndInstall(
                actionContext.message.messageId,
                packageName,
                downloadUrl,
                openImmediate,
                fileTitle,
                timeToInstall
            )
        }
        if (UrlUtils.isValidUrl(webUrl)) {
            val intent = Intent(actionContext.context, WebViewActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("webview_url", webUrl)
            // Hands the activity the triggering message's id alongside the page URL.
            intent.putExtra("original_msg_id", actionContext.message.messageId)
            intent.setAction("ir.dorravo.SHOW_WEBVIEW")
            actionContext.context.startActivity(intent)
        }
    }
}
