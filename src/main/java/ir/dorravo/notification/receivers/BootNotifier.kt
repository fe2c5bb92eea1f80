/*
 * Carries boot-completed signals on a relay that keeps no past values.
 */
package ir.dorravo.notification.receivers

import com.jakewharton.rxrelay2.PublishRelay

/** Tells the notification module that the device has booted. */
class BootNotifier {
    val bootCompleted: PublishRelay<Boolean> = PublishRelay.create()
}
