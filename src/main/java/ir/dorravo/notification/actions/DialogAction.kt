/*
 * A notification action that opens PopupDialogActivity and passes it both its own fields and the
 * originating notification message as JSON strings. Title and content must be given to the
 * constructor but may be null. The icon defaults to null, and buttons and inputs default to empty
 * lists.
 */
package ir.dorravo.notification.actions

import action.ActionContext
import action.NotificationAction

import android.content.Intent

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import ir.dorravo.notification.messages.downstream.NotificationButton
import ir.dorravo.notification.messages.downstream.NotificationMessageJsonAdapter
import ir.dorravo.notification.ui.PopupDialogActivity

import logging.Logger

@JsonClass(generateAdapter = true)
internal class DialogAction(
        @param:Json(name = "title")
        val title: String?,
        @Json(name = "content")
        val content: String?,
        @Json(name = "icon")
        val iconUrl: String? = null,
        @Json(name = "buttons")
        val buttons: List<NotificationButton> = emptyList(),
        @Json(name = "inputs")
        val inputs: List<String> = emptyList()
) : NotificationAction {

    override fun execute(actionContext: ActionContext) {
        Logger.info("Notification", "Notification Action", "Executing Dialog Action")
        val intent = Intent(actionContext.context, PopupDialogActivity::class.java)
        // Needed so startActivity works when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        intent.setAction("ir.dorravo.OPEN_DIALOG")
        // Serializing this object lets the activity rebuild the dialog from the data_action extra
        // and the message from data_notification.
        val adapter = actionContext.moshi.adapter(DialogAction::class.java)
        val messageAdapter = NotificationMessageJsonAdapter(actionContext.moshi.moshi)
        intent.putExtra("data_action", adapter.toJson(this))
        intent.putExtra("data_notification", messageAdapter.toJson(actionContext.message))
        actionContext.context.startActivity(intent)
    }
}
