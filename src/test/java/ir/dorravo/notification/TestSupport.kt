/*
 * Gives tests short access to the Robolectric application and to what the library leaves behind.
 * It also offers a wait that keeps draining the main looper while it polls.
 */
package ir.dorravo.notification

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import core.ServiceLocator
import notificationdi.NotificationComponent
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.UpstreamServer

val app: Application get() = RuntimeEnvironment.getApplication()

fun component() = ServiceLocator.getComponent(NotificationComponent::class.java)!!

fun notifications(): List<Notification> =
    shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

val Notification.title get() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()

/** The events of [action] that the server received. */
fun UpstreamServer.events(action: String) = received().filter { "\"action\":\"$action\"" in it.body }

fun await(condition: () -> Boolean) {
    // Polls for up to ten seconds. Each round runs what is queued on the main looper and then
    // sleeps 20 ms so other threads can make progress.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
