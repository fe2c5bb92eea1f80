/*
 * Opens a URL in WebViewActivity. It starts the activity only when UrlUtils.isValidUrl accepts the
 * URL and otherwise does nothing. The intent carries the URL and the message id as extras.
 */
package ir.dorravo.notification.actions

import action.ActionContext
import action.NotificationAction
import android.content.Intent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.notification.ui.WebViewActivity
import logging.Logger
import util.UrlUtils

@JsonClass(generateAdapter = true)
internal class WebViewAction(@Json(name = "url") @JvmField val webUrl: String? = null) : NotificationAction {
    override fun execute(actionContext: ActionContext) {
        Logger.debug("Notification", "Notification Action", "Executing WebView Action")
        if (UrlUtils.isValidUrl(webUrl)) {
            Intent(actionContext.context, WebViewActivity::class.java).also {
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a context
                // that may not be an Activity. FLAG_ACTIVITY_NO_HISTORY keeps WebViewActivity off
                // the back stack once the user leaves it.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                it.putExtra("webview_url", webUrl)
                it.putExtra("original_msg_id", actionContext.message.messageId)
                it.action = "ir.dorravo.SHOW_WEBVIEW"
                actionContext.context.startActivity(it)
            }
        }
    }
}
