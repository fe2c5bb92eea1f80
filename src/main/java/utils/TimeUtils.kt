/*
 * Time helpers built on TimeManager, whose offset between wall time and time since boot is fixed
 * the first time it is needed. For example, wall time 1,000,000 at elapsed 400 gives an offset of
 * 999,600. 500 ms later, elapsed reads 900 and the clock reads 1,000,500.
 */
package utils

import android.os.SystemClock
import time.Time
import time.millis
import java.util.concurrent.TimeUnit

/**
 * The SDK's clock: wall time read once, then advanced with the monotonic clock, so that a change
 * of the device's time does not move it.
 */
object TimeManager {
    private var offset: Long? = null

    /**
     * Synchronized so that concurrent first calls compute the offset only once.
     */
    @Synchronized
    fun ensureInitialized() {
        if (offset == null) offset = System.currentTimeMillis() - SystemClock.elapsedRealtime()
    }

    fun currentTimeMillis(): Long {
        ensureInitialized()
        return offset!! + SystemClock.elapsedRealtime()
    }
}

/**
 * Each of these wraps its amount in a Time, with no conversion until toMillis or toSeconds.
 */
fun now(): Time = TimeManager.currentTimeMillis().millis()

fun days(days: Long) = Time(days, TimeUnit.DAYS)

fun fromMillis(millis: Long) = millis.millis()

fun fromSeconds(seconds: Long) = Time(seconds, TimeUnit.SECONDS)
