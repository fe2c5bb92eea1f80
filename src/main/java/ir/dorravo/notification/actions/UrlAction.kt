/*
 * Opens a URL by launching an intent. It uses the inherited action, or ACTION_VIEW when that is
 * null, and the inherited uri, or this url when that is null.
 */
package ir.dorravo.notification.actions

import action.ActionContext
import android.content.Intent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import logging.Logger

@JsonClass(generateAdapter = true)
internal class UrlAction(
    @Json(name = "url")
    @JvmField
    val url: String?
) : IntentAction() {
    override fun execute(actionContext: ActionContext) {
        Logger.debug("Notification", "Notification Action", "Executing Url Action")
        val action = action ?: Intent.ACTION_VIEW
        val data = uri ?: url
        launchIntent(actionContext, data, action)
    }
}
