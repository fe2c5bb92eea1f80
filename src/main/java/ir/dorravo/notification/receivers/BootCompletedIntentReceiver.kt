/*
 * On each boot broadcast, it runs an action through Metrix.runSafely. The action looks up the
 * notification component and pushes true into its boot notifier's bootCompleted relay, so
 * listeners on that relay learn that the device has started.
 */
package ir.dorravo.notification.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import notificationdi.NotificationComponent
import ir.dorravo.internal.MetrixException
import core.Metrix
import core.ServiceLocator

/**
 * Receives system's boot completed messages and reports them to the Notification component.
 */
class BootCompletedIntentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Metrix.runSafely(BootCompletedAction)
    }

    private object BootCompletedAction : () -> Unit {
        override fun invoke() {
            // When no NotificationComponent is registered, the action throws a MetrixException
            // instead of delivering the signal.
            val notificationComp = ServiceLocator.getComponent(NotificationComponent::class.java)
                ?: throw MetrixException("Error trying to retrieve Notification instance in BootCompletedIntentReceiver")
            notificationComp
                .bootNotifier()
                .bootCompleted
                .accept(true)
        }
    }
}
