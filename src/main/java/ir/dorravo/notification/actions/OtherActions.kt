/*
 * Two notification actions that each start an activity from the action context's Context with
 * FLAG_ACTIVITY_NEW_TASK. One asks a fixed store package to show this package's details page. The
 * other opens a named activity of this app with an optional string extra.
 */
package ir.dorravo.notification.actions

import action.ActionContext
import action.NotificationAction
import android.content.Intent
import android.net.Uri
import com.squareup.moshi.JsonClass
import logging.Logger

/** Opens this app's rating page in the Cafe Bazaar store. */
@JsonClass(generateAdapter = true)
class CafeBazaarRateAction : NotificationAction {
    override fun execute(actionContext: ActionContext) {
        Logger.info("Notification", "Notification Action", "Executing Cafe Bazaar Rate Action")
        val context = actionContext.context
        // The intent is pinned to one store package. If that package is not installed,
        // startActivity throws ActivityNotFoundException rather than falling back to another app.
        context.startActivity(
            Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=" + context.packageName))
                .setPackage("com.farsitel.bazaar")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

/** Starts one of this app's activities by class name, with the extra "activity_extra". */
@JsonClass(generateAdapter = true)
class UserActivityAction(val activityExtra: String?, val activityClassName: String) : NotificationAction {
    override fun execute(actionContext: ActionContext) {
        Logger.info("Notification", "Notification Action", "Executing User Activity Action")
        val context = actionContext.context
        context.startActivity(
            Intent().setClassName(context, activityClassName)
                .putExtra("activity_extra", activityExtra)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
