/*
 * Adapts the notification controller to a Boolean callback, so that any request, true or false,
 * reschedules the stored scheduled notifications.
 */
package publishing

import ir.dorravo.notification.push.NotificationController

/** A flush request (the device booted): the scheduled notifications are set again. */
class ControllerEventHandler(private val controller: NotificationController) : (Boolean) -> Unit {
    override fun invoke(request: Boolean) = controller.flushScheduled()
}
