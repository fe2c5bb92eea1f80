/*
 * Looks up an installed package's version and last update time through PackageManager, with a
 * lazily created shared helper.
 */
package ir.dorravo.utils.common

import android.content.Context
import android.content.pm.PackageManager
import ir.dorravo.notification.di.Context_Provider

class ApplicationInfoHelper(val context: Context) {
    /** The installed package's info, or null when it is not installed. */
    fun getAppInfo(packageName: String): AppInfo? = try {
        val info = context.packageManager.getPackageInfo(packageName, 0)
        // lastUpdateTime is in milliseconds since the epoch, as PackageInfo gives it.
        AppInfo(packageName, info.versionName, info.longVersionCode, info.lastUpdateTime)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    data class AppInfo(
        val packageName: String,
        val versionName: String?,
        val versionCode: Long,
        private val updatedAt: Long
    ) {
        fun lastUpdateTime() = updatedAt
    }
}

object ApplicationInfoHelper_Provider {
    private var instance: ApplicationInfoHelper? = null

    fun getInstance(): ApplicationInfoHelper {
        // The first call creates the helper from the provided context; later calls return the same
        // helper.
        return instance ?: ApplicationInfoHelper(Context_Provider.get()).also { instance = it }
    }
}
