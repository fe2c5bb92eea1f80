/*
 * The two phase relays are BehaviorRelays starting at false, so a late subscriber still receives
 * the latest phase state. messages and resetRequests are PublishRelays, which reach only current
 * subscribers. While this observes a lifecycle, each onStart emits on messages.
 */
package ir.dorravo.notification

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

/**
 * The notification module's signals: its two start phases, each time the app comes to the
 * foreground (when kept messages are shown), and requests to reset what it keeps.
 */
class NotificationLifecycle(val context: Context) : DefaultLifecycleObserver {
    val preInitSignal: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    val postInitSignal: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    val messages: PublishRelay<Unit> = PublishRelay.create()
    val resetRequests: PublishRelay<Unit> = PublishRelay.create()

    override fun onStart(owner: LifecycleOwner) = messages.accept(Unit)
}
