/*
 * Android helpers: receiver registration that gives the exported flag where the platform requires
 * it, and the app's own version code.
 */
package utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build

object ReceiverRegistrar {
    fun register(context: Context, receiver: BroadcastReceiver, filter: IntentFilter, exported: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33, registering a receiver for broadcasts that are not system broadcasts
            // needs one of these flags. Before API 33, the two-argument call is used and exported
            // is ignored.
            val flag = if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED
            context.registerReceiver(receiver, filter, flag)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }
}

/** This app's version code, or null when the package manager does not know it. */
fun Context.getVersionCode(): Long? = try {
    packageManager.getPackageInfo(packageName, 0).longVersionCode
} catch (e: PackageManager.NameNotFoundException) {
    null
}
