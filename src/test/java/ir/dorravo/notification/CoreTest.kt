/*
 * Tests core start-up and task scheduling. An app whose resources lack google_app_id must still
 * start core, leave out the notification component and log NotificationManifestException. A task
 * scheduled with linear backoff must run twice with its input data, the second run at least the
 * backoff delay after the first, and then stop.
 */
package ir.dorravo.notification

import android.app.Application
import android.content.Context
import android.content.res.Resources
import androidx.work.BackoffPolicy
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.WorkerParameters
import component.CoreComponentHolder
import core.ServiceLocator
import coredi.CoreComponent
import example.ExampleHost
import ir.dorravo.internal.task.MetrixTask
import java.util.concurrent.CopyOnWriteArrayList
import notificationdi.NotificationComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import scheduling.TaskResult
import scheduling.TaskSpec
import utils.fromMillis

/** A host app whose google-services values lack the app id. */
class NoAppIdApplication : Application() {
    override fun getResources(): Resources = super.getResources().let { base ->
        @Suppress("DEPRECATION")
        object : Resources(base.assets, base.displayMetrics, base.configuration) {
            // getIdentifier returning 0 means the resource is not found, so only that name is
            // hidden and every other lookup passes through.
            override fun getIdentifier(name: String, defType: String?, defPackage: String?) =
                if (name == "google_app_id") 0 else base.getIdentifier(name, defType, defPackage)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = NoAppIdApplication::class)
class MissingFirebaseValueTest {
    @Test
    fun theAppStartsWithoutTheNotificationComponent() {
        ExampleHost.start()
        assertNull(ServiceLocator.getComponent(NotificationComponent::class.java))
        assertNotNull(ServiceLocator.getComponent(CoreComponent::class.java))
        assertTrue(ShadowLog.getLogs().any { "NotificationManifestException" in it.msg })
    }
}

class RecordingTask(context: Context, params: WorkerParameters) : MetrixTask("Recording", context, params) {
    /**
     * The first run asks for a retry and every later run succeeds, so a working backoff gives
     * exactly two runs.
     */
    override fun doWork(result: TaskResult) {
        // Records the input value and a monotonic nanosecond stamp to measure the gap between
        // runs.
        runs.add(inputData.getString("value") to System.nanoTime())
        result.set(if (runs.size == 1) ListenableWorker.Result.retry() else ListenableWorker.Result.success())
    }

    companion object {
        /**
         * A copy-on-write list, because the worker thread appends while the test thread reads.
         */
        val runs = CopyOnWriteArrayList<Pair<String?, Long>>()
    }
}

class RecordingSpec : TaskSpec() {
    override fun getNetworkType() = NetworkType.NOT_REQUIRED
    override fun getWorkerClass() = RecordingTask::class
    override fun getBackoffPolicy() = BackoffPolicy.LINEAR
    /**
     * With linear backoff, the first retry is expected at least 300 ms after the first run.
     */
    override fun getBackoffDelay() = fromMillis(300)
}

@RunWith(RobolectricTestRunner::class)
class TaskTest {
    @Test
    fun aTaskRunsWithItsDataAndAgainAfterItsBackoff() {
        ExampleHost.start()
        CoreComponentHolder.coreComponent.taskScheduler()
            .schedule(RecordingSpec(), Data.Builder().putString("value", "x").build())
        await { RecordingTask.runs.size == 2 }
        val runs = RecordingTask.runs
        assertEquals(listOf("x", "x"), runs.map { it.first })
        // 300 ms is 300,000,000 ns.
        assertTrue(runs[1].second - runs[0].second >= 300_000_000L)
        // Waits a while longer to check that no third run follows the success.
        Thread.sleep(700)
        assertEquals(2, runs.size)
    }
}
