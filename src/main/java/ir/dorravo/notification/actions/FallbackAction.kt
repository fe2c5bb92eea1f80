/*
 * Defines an action that does nothing but log one info line; its JSON form has no fields.
 */
package ir.dorravo.notification.actions

import action.ActionContext
import action.NotificationAction
import com.squareup.moshi.JsonClass
import logging.Logger

@JsonClass(generateAdapter = true)
class FallbackAction : NotificationAction {

    override fun execute(actionContext: ActionContext) {
        Logger.info("Notification", "Notification Action", "Executing Fallback Action")
    }
}
