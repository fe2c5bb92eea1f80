/*
 * Everything happens on the test thread. run opens an UpstreamServer on port 18765 and closes it
 * when done, starts the library, then delivers the push. It waits for notifications and server
 * requests to settle, then prints them. start and push idle the main looper themselves, and
 * awaitQuiet keeps idling it while it polls, so work that background threads post back to the main
 * thread still runs before anything is printed.
 */
package example

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.squareup.moshi.Moshi
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.beltenix.appmetrica_push_android.InitProvider
import server.UpstreamServer

/**
 * An example host app, run under Robolectric as Android would run it: its process starts (and
 * with it the library, through InitProvider alone), a push arrives from FCM, and what a user would
 * see and what the server stand-in received are printed. The app's Firebase values and the
 * server's address are its string resources in example/res.
 *
 *     mvn -q test -Dtest=ExampleHost -Dpush=example/push.json
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        // The path comes from the system property "push". Without it, the test fails at once with
        // the usage hint.
        val file = File(System.getProperty("push") ?: error("Name the push file: -Dpush=FILE"))
        UpstreamServer(18765).use { server ->
            start()
            push(file.readText())
            val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!
            // The sum of both counts is the watched state, so waiting ends only when neither the
            // notifications nor the server's requests have changed for a full second.
            awaitQuiet { shadowOf(manager).allNotifications.size + server.received().size }
            // The wait above counted allNotifications, but this loop prints only
            // activeNotifications, those still shown.
            shadowOf(manager).activeNotifications.forEach {
                val extras = it.notification.extras
                // "android.title" and "android.text" are the platform's Notification.EXTRA_TITLE
                // and EXTRA_TEXT keys.
                println("Notification ${it.id}: ${extras.getCharSequence("android.title")} | ${extras.getCharSequence("android.text")}")
                it.notification.actions.orEmpty().forEach { action -> println("  button: ${action.title}") }
            }
            server.received().forEach { println("Server received ${it.path}: ${it.body}") }
        }
    }

    companion object {
        /** The app's process starts. */
        fun start() {
            Robolectric.setupContentProvider(InitProvider::class.java)
        }

        /** FCM delivers a push: each key of the JSON object is an extra, object values as JSON. */
        fun push(json: String) {
            val moshi = Moshi.Builder().build()
            val app = RuntimeEnvironment.getApplication()
            // This is the FCM receive action, limited to this app's package so that only the app's
            // own receivers get it.
            val intent = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            // String values are put as they are; anything else is re-encoded as JSON. For example,
            // {"1": {"k": "v"}, "x": "y"} becomes extras "1" = {"k":"v"} and "x" = "y".
            moshi.adapter(Map::class.java).fromJson(json)!!.forEach { (key, value) ->
                intent.putExtra(key.toString(), value as? String ?: moshi.adapter(Any::class.java).toJson(value))
            }
            // The broadcast is sent ordered, as FCM sends it. Idling the main looper then runs the
            // receivers before push returns.
            app.sendOrderedBroadcast(intent, null)
            shadowOf(Looper.getMainLooper()).idle()
        }

        /** Waits, at most ten seconds, until [state] has not changed for a second. */
        fun awaitQuiet(state: () -> Int) {
            // No sum of counts is ever -1, so the first reading always counts as a change and
            // opens the one-second window.
            var last = -1
            var stableSince = System.currentTimeMillis()
            val end = stableSince + 10_000
            // The loop ends at the ten-second deadline or after a full second without change,
            // whichever comes first.
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < 1000) {
                shadowOf(Looper.getMainLooper()).idle()
                val now = state()
                // A changed value is recorded and restarts the one-second window.
                if (now != last) stableSince = System.currentTimeMillis().also { last = now }
                Thread.sleep(50)
            }
        }
    }
}
