/*
 * Robolectric tests for notification actions: parsing action JSON with the component's Moshi and
 * running it, tapping a shown notification and its buttons, and the web view, dialog, store
 * rating, user activity and APK download actions. Started activities are taken one at a time from
 * the shadow application's queue, and reports to a local UpstreamServer are awaited by polling.
 */
package ir.dorravo.notification

import action.NotificationAction
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.widget.Button
import android.widget.LinearLayout
import com.squareup.moshi.JsonDataException
import example.ExampleHost
import ir.dorravo.notification.actions.ActionContextFactory_Provider
import ir.dorravo.notification.messages.downstream.NotificationButton
import ir.dorravo.notification.messages.downstream.NotificationMessage
import ir.dorravo.notification.ui.NotificationActionActivity
import ir.dorravo.notification.ui.PopupDialogActivity
import ir.dorravo.notification.ui.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import server.UpstreamServer

/** Runs the action in [json] for a message, as a tap would. */
fun execute(json: String, message: NotificationMessage = NotificationMessage("a1")) =
    component().moshi().adapter(NotificationAction::class.java).fromJson(json)!!
        .execute(ActionContextFactory_Provider.get().create(message))

/**
 * Robolectric's nextStartedActivity removes the oldest started intent as it returns it, so each
 * call moves on; null means nothing more was started.
 */
fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

/** Taps the notification's content, or its button [index]. */
fun tap(notification: android.app.Notification, index: Int = -1) {
    // A negative index selects the content intent; otherwise the action at that index in
    // notification.actions is used.
    val pending = if (index < 0) notification.contentIntent else notification.actions[index].actionIntent
    // Creates NotificationActionActivity with the intent the PendingIntent carries, which is what
    // a tap would deliver.
    Robolectric.buildActivity(NotificationActionActivity::class.java, shadowOf(pending).savedIntent).create()
}

@RunWith(RobolectricTestRunner::class)
class TapTest {
    @Test
    fun aTapRunsTheNotificationsActionAndAButtonItsOwn() {
        // A resolvable launcher activity is registered, so the button's app action has an activity
        // to start.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = app.packageName; name = "example.MainActivity" }
        })
        UpstreamServer(18765).use { server ->
            ExampleHost.start()
            ExampleHost.push("""{"1": {"track_id": "t1", "title": "Tap", "action": {"action_type": "url", "url": "https://example.com/a"},
                "buttons": [{"btn_id": "b", "btn_content": "App", "btn_order": 1, "btn_action": {"action_type": "app"}}]}}""")
            await { notifications().isNotEmpty() }
            // Takes one earlier start off the queue, so the next read is the one the tap caused.
            nextStarted()
            tap(notifications().single())
            val view = nextStarted()!!
            // The content action is a url action, so the tap is expected to start ACTION_VIEW with
            // that URL.
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals("https://example.com/a", view.dataString)
            tap(notifications().single(), 0)
            // Button 0 carries the app action, which starts the launcher activity registered
            // above.
            assertEquals("example.MainActivity", nextStarted()!!.component!!.className)
            await { server.events("Clicked").size == 2 }
            // Two Clicked events are expected: the content tap first and the button second, and
            // only the second names the button.
            assertTrue("\"buttonId\":\"b\"" in server.events("Clicked")[1].body)
            // A button without its order is a parse error.
            assertThrows(JsonDataException::class.java) {
                component().moshi().adapter(NotificationButton::class.java).fromJson("""{"btn_action": {"action_type": "app"}}""")
            }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    @Test
    fun theWebViewActionShowsItsPageAndAnInvalidUrlNothing() {
        ExampleHost.start()
        // An invalid URL starts no activity at all.
        execute("""{"action_type": "webview", "url": "not a url"}""")
        assertNull(nextStarted())
        execute("""{"action_type": "webview", "url": "https://example.com/page"}""")
        // setup() runs the activity through create, start and resume, so the page has been loaded
        // before it is inspected.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, nextStarted()).setup().get()
        // The web view is expected as the first child of the content frame.
        val webView = activity.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0)
        assertEquals("https://example.com/page", shadowOf(webView as android.webkit.WebView).lastLoadedUrl)
    }
}

@RunWith(RobolectricTestRunner::class)
class DialogTest {
    @Test
    fun theDialogShowsItsContentAndAButtonRunsItsAction() {
        UpstreamServer(18765).use { server ->
            ExampleHost.start()
            execute("""{"action_type": "dialog", "title": "Rate us", "content": "Do you like it?", "inputs": ["Comment"],
                "buttons": [{"btn_id": "yes", "btn_content": "Yes", "btn_order": 1, "btn_action": {"action_type": "url", "url": "https://example.com/rate"}}]}""")
            // The activity built from the started intent shows the dialog, which is then read back
            // as the latest AlertDialog.
            Robolectric.buildActivity(PopupDialogActivity::class.java, nextStarted()).setup()
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals("Rate us", shadowOf(dialog).title)
            assertEquals("Do you like it?", shadowOf(dialog).message)
            val layout = shadowOf(dialog).view as LinearLayout
            // The test expects the Yes button at child index 1 of the dialog's layout.
            assertEquals("Yes", (layout.getChildAt(1) as Button).text)
            // Clicking runs the button's url action, which starts a view intent and reports
            // Clicked.
            layout.getChildAt(1).performClick()
            assertEquals("https://example.com/rate", nextStarted()!!.dataString)
            await { server.events("Clicked").isNotEmpty() }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class StoreAndActivityActionsTest {
    @Test
    fun theRateAndUserActivityActionsStartTheirIntents() {
        ExampleHost.start()
        execute("""{"action_type": "cafe_bazaar_rate"}""")
        val rate = nextStarted()!!
        // The rating action targets the store's package, with a details URI that carries this
        // app's package name.
        assertEquals("com.farsitel.bazaar", rate.`package`)
        assertEquals("bazaar://details?id=" + app.packageName, rate.dataString)
        // action_data names the activity class, and activity_extra is passed through under the
        // same extra key.
        execute("""{"action_type": "user_activity", "action_data": "example.OfferActivity", "activity_extra": "offer-7"}""")
        val activity = nextStarted()!!
        assertEquals("example.OfferActivity", activity.component!!.className)
        assertEquals("offer-7", activity.getStringExtra("activity_extra"))
    }
}

@RunWith(RobolectricTestRunner::class)
class DownloadAppTest {
    /** Downloads the app's APK; [installed] is its last update time when the check runs. */
    private fun downloadAndCheck(installed: Long) {
        execute("""{"action_type": "download_app", "dl_url": "https://example.com/app.apk", "package_name": "com.example.app", "time_to_install": 1}""")
        val installer = component().notificationAppInstaller()
        // Pending installs are keyed by the DownloadManager id as a string; there is exactly one
        // download here.
        val downloadId = installer.pendingInstalls.all().keys.single().toLong()
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Marks the shadow download as successful before the completion broadcast, so the
        // installer treats the file as ready.
        shadowOf(downloads.getRequest(downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId))
        // Sets the package's last update time that the installation check then reads.
        shadowOf(app.packageManager).getInternalMutablePackageInfo("com.example.app").lastUpdateTime = installed
        // An empty pending map shows that the check has run and the entry was consumed.
        await { installer.pendingInstalls.all().isEmpty() }
    }

    @Test
    fun theApkIsDownloadedOpenedAndItsInstallationReported() {
        UpstreamServer(18765).use { server ->
            ExampleHost.start()
            // The package is first installed with last update time 1000.
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.app"; lastUpdateTime = 1000 })
            // With the time still 1000, the APK is opened for install and AppNotInstall is
            // expected.
            downloadAndCheck(installed = 1000)
            val opened = nextStarted()!!
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("application/vnd.android.package-archive", opened.type)
            await { server.events("AppNotInstall").isNotEmpty() }
            // A second download whose check sees 2000 is expected to report AppInstall, with a
            // downloadedAt field.
            downloadAndCheck(installed = 2000)
            await { server.events("AppInstall").isNotEmpty() }
            assertTrue("\"downloadedAt\"" in server.events("AppInstall").single().body)
        }
    }
}
