/*
 * Briefly lights the screen through a timed PowerManager wake lock.
 */
package screen

import android.content.Context
import android.os.PowerManager

class ScreenWaker(private val context: Context) {
    /** Turns the screen on for a few seconds when it is off. */
    @Suppress("DEPRECATION")
    fun wake() {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // When the screen is already interactive, no lock is taken.
        if (powerManager.isInteractive) return
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. The timed acquire releases the
        // lock by itself after 5000 ms, so no release call is needed.
        powerManager.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "metrix:notification"
        ).acquire(5000L)
    }
}
