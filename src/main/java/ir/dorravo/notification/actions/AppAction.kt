/*
 * A notification action that, when executed, logs and then starts the launch activity the package
 * manager reports for the app's own package.
 */
package ir.dorravo.notification.actions

import action.ActionContext
import action.NotificationAction

import com.squareup.moshi.JsonClass

import logging.Logger

@JsonClass(generateAdapter = true)
internal class AppAction : NotificationAction {
    override fun execute(actionContext: ActionContext) {
        Logger.info("Notification", "Notification Action", "Executing App Action")
        val context = actionContext.context
        context.startActivity(
            context.packageManager
                .getLaunchIntentForPackage(context.packageName)
        )
    }
}
