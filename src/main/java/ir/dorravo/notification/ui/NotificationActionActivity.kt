/*
 * Handles taps coming from NotificationController's PendingIntents, which carry the message JSON
 * and a button index.
 */
package ir.dorravo.notification.ui

import android.app.Activity
import android.os.Bundle
import core.Metrix
import core.ServiceLocator
import ir.dorravo.notification.actions.ActionContextFactory_Provider
import ir.dorravo.notification.messages.downstream.NotificationMessage
import notificationdi.NotificationComponent

/**
 * Started by a tap on a notification or one of its buttons: runs that action, records the click
 * and closes.
 */
class NotificationActionActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Metrix.runSafely {
            val component = ServiceLocator.getComponent(NotificationComponent::class.java) ?: return@runSafely
            val message = component.moshi().adapter(NotificationMessage::class.java)
                .fromJson(intent.getStringExtra("message").orEmpty()) ?: return@runSafely
            // A tap on the body passes index -1, for which getOrNull gives null, so the message's
            // own action runs. Buttons are sorted as in NotificationController so the indexes
            // match.
            val button = message.buttons.sortedBy { it.order }.getOrNull(intent.getIntExtra("button_index", -1))
            component.dispatcher().reporter.onClicked(message.messageId, button?.id?.let { mapOf("buttonId" to it) })
            // Only button taps cancel here; a body tap on a non-permanent notification is already
            // removed by auto-cancel.
            if (button != null && !message.permanentPush) component.controller().cancel(message)
            (button?.action ?: message.action).execute(ActionContextFactory_Provider.get().create(message))
        }
        // Called whether or not the action ran, so this activity never stays on screen.
        finish()
    }
}
