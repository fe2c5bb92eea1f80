/*
 * End-to-end tests of publishing, de-duplication, scheduled, delayed and update messages under
 * Robolectric, with a local UpstreamServer. appOpened drives the process lifecycle back to the
 * foreground. A TestScheduler replaces the computation scheduler, so the wait before a delayed
 * message is shown passes only when the test advances it. openAppWithUpdate sets the installed
 * version, pushes an update message and opens the app.
 */
package ir.dorravo.notification

import android.app.AlarmManager
import android.app.Notification
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import example.ExampleHost
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import ir.dorravo.notification.messages.downstream.NotificationMessage
import ir.dorravo.notification.receivers.BootCompletedIntentReceiver
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.UpstreamServer
import utils.days
import utils.now

/** The app comes to the foreground. */
fun appOpened() = with(ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry) {
    // Stopping before starting makes observers see a fresh start even if the process was already
    // in the foreground.
    handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    handleLifecycleEvent(Lifecycle.Event.ON_START)
}

@RunWith(RobolectricTestRunner::class)
class PublishTest {
    @Test
    fun theReadmePushIsShownWithItsButtonsAndReported() {
        UpstreamServer(18765).use { server ->
            ExampleHost.start()
            // The path is relative to the test's working directory.
            ExampleHost.push(File("example/push.json").readText())
            await { server.events("Published").isNotEmpty() }
            val shown = notifications().single()
            assertEquals("Welcome", shown.title)
            assertEquals("Thanks for installing the app", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            assertEquals(listOf("Open", "Later"), shown.actions.map { it.title.toString() })
            assertTrue("\"trackId\":\"welcome-1\"" in server.events("Published").single().body)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class DuplicateTest {
    @Test
    fun aMessageIdIsShownOnceUnlessItAllowsMore() {
        UpstreamServer(18765).use { server ->
            ExampleHost.start()
            ExampleHost.push("""{"1": {"track_id": "m1", "title": "One"}}""")
            // An identical second push of m1 must not publish again.
            ExampleHost.push("""{"1": {"track_id": "m1", "title": "One"}}""")
            ExampleHost.push("""{"1": {"track_id": "m2", "title": "Two"}}""")
            // Waiting for two publishes, m1 and m2, makes sure all three pushes have been handled
            // before m1 is counted.
            await { server.events("Published").size == 2 }
            assertEquals(1, server.events("Published").count { "\"trackId\":\"m1\"" in it.body })
            // allow_multi_publish lets the same id publish a second time.
            ExampleHost.push("""{"1": {"track_id": "m1", "title": "One", "allow_multi_publish": true}}""")
            await { server.events("Published").count { "\"trackId\":\"m1\"" in it.body } == 2 }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class ScheduledTest {
    @Test
    fun aScheduledMessageIsShownWhenItsAlarmFires() {
        UpstreamServer(18765).use { server ->
            ExampleHost.start()
            // The scheduled time is far in the future, so only the alarm can show it.
            ExampleHost.push("""{"1": {"track_id": "s1", "title": "Later", "scheduled_time": "2099-01-01T00:00:00Z"}}""")
            val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
            await { alarms.peekNextScheduledAlarm() != null }
            assertTrue(notifications().isEmpty())
            // Alarms do not survive a reboot: boot completion sets it again.
            val alarm = alarms.peekNextScheduledAlarm()!!.operation!!
            app.getSystemService(AlarmManager::class.java)!!.cancel(alarm)
            BootCompletedIntentReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
            // The receiver is expected to set the same PendingIntent again.
            assertEquals(alarm, alarms.peekNextScheduledAlarm()?.operation)
            // Sends the alarm's operation by hand, as if the alarm had fired.
            alarms.peekNextScheduledAlarm()!!.operation!!.send()
            await { notifications().any { it.title == "Later" } }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class DelayedTest {
    @Test
    fun aDelayedMessageIsShownWhenTheAppIsNextOpenedUnlessAWeekOld() {
        val scheduler = TestScheduler()
        // Delays on the computation scheduler now pass only through advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        UpstreamServer(18765).use {
            ExampleHost.start()
            val storage = component().storage()
            ExampleHost.push("""{"30": {"track_id": "d1", "title": "Welcome back"}}""")
            await { storage.delayedMessage.get().messageId == "d1" }
            assertTrue(notifications().isEmpty())
            appOpened()
            scheduler.advanceTimeBy(15, TimeUnit.SECONDS)
            await { notifications().any { it.title == "Welcome back" } }
            // A delayed time of -1 shows the delayed pair was cleared once the message was shown.
            assertEquals(-1L, storage.delayedTime.get())

            storage.delayedMessage.set(NotificationMessage("d2", title = "Old"))
            // Backdated 8 days, older than the week the test name allows.
            storage.delayedTime.set(now().toMillis() - days(8).toMillis())
            appOpened()
            scheduler.advanceTimeBy(15, TimeUnit.SECONDS)
            // The stale message is cleared without being shown.
            assertEquals(-1L, storage.delayedTime.get())
            Thread.sleep(300)
            assertTrue(notifications().none { it.title == "Old" })
        }
    }
}

/** Pushes an update message for version [avCode] of an app at version 41, then opens the app. */
private fun openAppWithUpdate(server: UpstreamServer, avCode: Long, aDayLater: Boolean = true) {
    // The installed version code becomes 41 before start, so the update check compares against it.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 41
    ExampleHost.start()
    ExampleHost.push("""{"1": {"track_id": "u1", "title": "Update", "av_code": $avCode}}""")
    await { server.events("Published").size == 1 }
    // Moves the last message time back a day, so the once-a-day limit does not hold the update
    // back.
    if (aDayLater) component().storage().lastMessageTime = now().toMillis() - days(1).toMillis()
    appOpened()
}

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @Test
    fun theUpdateMessageIsShownAgainWhenTheAppIsOpened() {
        UpstreamServer(18765).use { server ->
            openAppWithUpdate(server, 41)
            await { server.events("Published").size == 2 }
            // The re-show refreshes lastMessageTime to less than a day ago.
            await { now().toMillis() - component().storage().lastMessageTime < days(1).toMillis() }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class UpdateForOlderVersionTest {
    @Test
    fun anUpdateForAnOlderVersionIsDropped() {
        UpstreamServer(18765).use { server ->
            openAppWithUpdate(server, 40)
            await { component().storage().updateTime.get() == -1L }
            Thread.sleep(300)
            assertEquals(1, server.events("Published").size)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class UpdateOnceADayTest {
    @Test
    fun theUpdateMessageIsNotShownTwiceInADay() {
        UpstreamServer(18765).use { server ->
            openAppWithUpdate(server, 41, aDayLater = false)
            Thread.sleep(500)
            assertEquals(1, server.events("Published").size)
            // The update itself stays stored for a later day.
            assertNotEquals(-1L, component().storage().updateTime.get())
        }
    }
}
