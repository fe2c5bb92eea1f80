/*
 * Checks under Robolectric that creating InitProvider alone brings the library up. After that,
 * ServiceLocator holds a NotificationComponent, a notification channel exists, the observer's
 * postInitSignal is true and a DownloadCompleteReceiver is registered.
 */
package ir.dorravo.notification

import android.app.NotificationManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import core.ServiceLocator
import notificationdi.NotificationComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import ir.dorravo.notification.push.NotificationAppInstaller
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.beltenix.appmetrica_push_android.InitProvider

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsWithTheFirebaseValues() {
        // Creates the provider and runs its onCreate. Every assertion below reads state that this
        // call must already have left.
        Robolectric.setupContentProvider(InitProvider::class.java)
        val component = ServiceLocator.getComponent(NotificationComponent::class.java)
        assertNotNull(component)
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(NotificationManager::class.java)!!
        assertNotNull(manager.getNotificationChannel("__metrix_notif_channel_id"))
        assertEquals(true, component!!.observer().postInitSignal.value)
        // registeredReceivers lists only the receivers added at runtime with registerReceiver, so
        // this passes only if start-up registered one dynamically.
        assertTrue(shadowOf(context).registeredReceivers.any { it.broadcastReceiver is NotificationAppInstaller.DownloadCompleteReceiver })
    }
}
