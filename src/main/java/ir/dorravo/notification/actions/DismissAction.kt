/*
 * A notification action whose execution only writes an info log entry and takes no other step.
 */
package ir.dorravo.notification.actions

import action.ActionContext
import action.NotificationAction

import com.squareup.moshi.JsonClass

import logging.Logger

@JsonClass(generateAdapter = true)
internal class DismissAction : NotificationAction {
    override fun execute(actionContext: ActionContext) {
        Logger.info("Notification", "Notification Action", "Executing Dismiss Action")
    }
}
