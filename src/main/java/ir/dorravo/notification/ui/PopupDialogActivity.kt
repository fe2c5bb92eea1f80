/*
 * Rebuilds a DialogAction and its NotificationMessage from two JSON extras. It then builds an
 * AlertDialog whose view holds one EditText per input, followed by one Button per button in order.
 * Dismissing the dialog finishes the activity.
 */
package ir.dorravo.notification.ui

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import core.Metrix
import core.ServiceLocator
import ir.dorravo.notification.actions.ActionContextFactory_Provider
import ir.dorravo.notification.actions.DialogAction
import ir.dorravo.notification.messages.downstream.NotificationMessage
import notificationdi.NotificationComponent

/**
 * Shows a dialog action: its title, content, one field per input and its buttons. A button runs
 * its action and reports the click with what was typed.
 */
class PopupDialogActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = ServiceLocator.getComponent(NotificationComponent::class.java)
        val action = component?.moshi()?.adapter(DialogAction::class.java)?.fromJson(intent.getStringExtra("data_action").orEmpty())
        val message = component?.moshi()?.adapter(NotificationMessage::class.java)?.fromJson(intent.getStringExtra("data_notification").orEmpty())
        // If the component is missing or either extra fails to parse, the activity ends without
        // showing anything.
        if (action == null || message == null) {
            finish()
            return
        }
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val inputs = action.inputs.map { hint -> EditText(this).apply { this.hint = hint }.also(layout::addView) }
        val dialog = AlertDialog.Builder(this)
            .setTitle(action.title)
            .setMessage(action.content)
            .setView(layout)
            .setOnDismissListener { finish() }
            .create()
        action.buttons.sortedBy { it.order }.forEach { button ->
            layout.addView(Button(this).apply {
                text = button.text
                setOnClickListener {
                    Metrix.runSafely {
                        // Zipping pairs each input hint with the text of its field, in the same
                        // order. For example, inputs [name, email] with "x" typed in the first
                        // give {name=x, email=}. A button id b1 then adds buttonId=b1, replacing
                        // any input also named buttonId.
                        val typed = action.inputs.zip(inputs.map { it.text.toString() }).toMap()
                        component.dispatcher().reporter.onClicked(message.messageId, typed + listOfNotNull(button.id?.let { "buttonId" to it }))
                        button.action.execute(ActionContextFactory_Provider.get().create(message))
                    }
                    // Dismissing fires the listener set above, which finishes the activity.
                    dialog.dismiss()
                }
            })
        }
        dialog.show()
    }
}
