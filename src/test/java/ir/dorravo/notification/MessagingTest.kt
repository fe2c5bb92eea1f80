/*
 * Tests push routing, the tracking message sent upstream, and FCM token registration with retries.
 * Pushes go through ExampleHost into the SDK's receiver. An app receiver at lower priority records
 * the extras keys of every broadcast the SDK passes on, so anything the SDK handles must not show
 * up there. Awaits poll the shown notifications, the stored delayed message and config values.
 */
package ir.dorravo.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.work.BackoffPolicy
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.squareup.moshi.Moshi
import example.ExampleHost
import fcm.FcmTokenState
import ir.dorravo.notification.internal.NotificationConfig_Provider
import ir.dorravo.notification.messaging.MessageSender_Provider
import ir.dorravo.notification.messaging.TrackNotification
import ir.dorravo.notification.messaging.fcm.FcmTokenStore_Provider
import ir.dorravo.notification.receivers.FCMBroadcastReceiver
import ir.dorravo.notification.tasks.FcmTokenRegistrationTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.UpstreamServer
import messaging.MessageProcessor

@RunWith(RobolectricTestRunner::class)
class MessageRoutingTest {
    @Test
    fun eachTypeReachesItsHandlerAndOtherMessagesAreLeftAlone() {
        // The app's own receiver, after the SDK's: it gets only what the SDK leaves alone.
        val appReceived = mutableListOf<String>()
        // Priority -1 puts this receiver after receivers at the default priority 0 for the same
        // ordered broadcast.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { appReceived += intent.extras!!.keySet().sorted().joinToString() }
        }, IntentFilter("com.google.android.c2dm.intent.RECEIVE").apply { priority = -1 }, Context.RECEIVER_NOT_EXPORTED)
        UpstreamServer(18765).use {
            ExampleHost.start()
            // A malformed message is logged and does not stop later ones.
            ExampleHost.push("""{"1": {"title": "no id"}, "30": "not json"}""")
            ExampleHost.push("""{"1": {"track_id": "n1", "title": "Hi"}, "30": {"track_id": "d1"}, "61": {"update": {"a": "1", "b": "2"}}}""")
            ExampleHost.push("""{"1": {"track_id": "t1", "title": "Tagged", "tag": "news"}}""")
            val config = NotificationConfig_Provider.get()
            // Waits until both notifications are shown, the delayed message d1 is stored and
            // config key b is set.
            await { notifications().size == 2 && component().storage().delayedMessage.get().messageId == "d1" && config.getString("b") == "2" }
            // These pushes remove the n1 notification and then the tagged t1 by id, and drop
            // config key a while b stays.
            ExampleHost.push("""{"34": {"id": "n1"}, "61": {"remove": ["a"]}}""")
            ExampleHost.push("""{"34": {"id": "t1"}}""")
            await { notifications().isEmpty() && config.getString("a") == null }
            assertEquals("2", config.getString("b"))

            // A push from this sender is not shown; the SDK passes it on to the app.
            ExampleHost.push("""{"from": "google.com/iid", "1": {"track_id": "n2"}}""")
            // An intent with another action is ignored even when it carries notification data.
            FCMBroadcastReceiver().onReceive(app, Intent("other.action").putExtra("1", """{"track_id": "n3"}"""))
            // Data without any key the SDK knows is not processed and yields false.
            assertFalse(MessageProcessor.process(mapOf("collapse_key" to "x")))
            ExampleHost.push("""{"text": "for the app"}""")
            // Gives any stray notification time to appear before the checks.
            Thread.sleep(500)
            assertTrue(notifications().isEmpty())
            // Only the two passed-on pushes reach the app, in order; every push the SDK handled is
            // kept from it.
            assertEquals(listOf("1, from", "text"), appReceived)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class MessageSenderTest {
    @Test
    fun aTrackNotificationArrivesAtTheServer() {
        UpstreamServer(18765).use { server ->
            ExampleHost.start()
            // The constructor takes the event name, the tracking id and extra data.
            MessageSender_Provider.get().send(TrackNotification("Clicked", "m1", mapOf("button" to "ok")))
            await { server.events("Clicked").isNotEmpty() }
            val sent = server.events("Clicked").single()
            // Parses the body as a plain JSON map so its fields can be checked.
            val json = Moshi.Builder().build().adapter(Map::class.java).fromJson(sent.body)!!
            assertEquals("/messages", sent.path)
            assertEquals("m1", json["trackId"])
            assertEquals(mapOf("button" to "ok"), json["data"])
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class FcmTokenRegistrationTest {
    @Test
    fun registrationRetriesWithTheStoredBackoffUntilTheServerHasTheToken() {
        // The policy is stored JSON-encoded as a quoted string and the delay as a number, before
        // start, so the first registration already uses them.
        app.getSharedPreferences("metrix_storage", 0).edit()
            .putString("registration_backoff_policy", "\"linear\"")
            .putString("registration_backoff_delay", "300").commit()
        UpstreamServer(18765).use { server ->
            server.failing = true
            ExampleHost.start()
            val storage = component().metrixStorage()
            val store = FcmTokenStore_Provider.get()
            await { storage.storedString("fcm_registration_cause", "").get() == "start" && store.state.get() == FcmTokenState.PENDING }
            server.failing = false
            await { store.state.get() == FcmTokenState.SYNCED }
            // received() is expected to hold exactly one request, the /token one that succeeded.
            assertEquals("/token", server.received().single().path)

            val task = FcmTokenRegistrationTask(app, WorkerParameters(Data.EMPTY, 0))
            // Running the task directly after the token is synced is expected to succeed.
            assertTrue(task.doWork() is ListenableWorker.Result.Success)
            val spec = FcmTokenRegistrationTask.FcmTokenRegistrationSpec()
            assertEquals(BackoffPolicy.LINEAR, spec.getBackoffPolicy())
            // Deleting both stored values makes the spec fall back to exponential backoff and a
            // 30,000 ms delay.
            storage.storedLong("registration_backoff_delay", -1L).delete()
            storage.storedObject("registration_backoff_policy", BackoffPolicy.EXPONENTIAL, BackoffPolicy::class.java).delete()
            assertEquals(BackoffPolicy.EXPONENTIAL, spec.getBackoffPolicy())
            assertEquals(30_000L, spec.getBackoffDelay().toMillis())
        }
    }
}
