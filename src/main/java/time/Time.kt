/*
 * A duration or epoch instant that compares, hashes and tests equality by its value in
 * milliseconds. For example, Time(1, SECONDS) equals Time(1000, MILLISECONDS).
 */
package time

import java.util.concurrent.TimeUnit

/**
 * An amount of time in a unit; as a point in time it counts from the epoch.
 */
class Time(val value: Long, val unit: TimeUnit) : Comparable<Time> {
    fun toMillis() = unit.toMillis(value)
    /**
     * Truncates: 1500 milliseconds gives 1.
     */
    fun toSeconds() = unit.toSeconds(value)

    /** Milliseconds from [millis] to this time. */
    operator fun minus(millis: Long) = toMillis() - millis

    override fun compareTo(other: Time) = toMillis().compareTo(other.toMillis())
    /**
     * Equality in millis keeps equals consistent with compareTo and hashCode across units.
     */
    override fun equals(other: Any?) = other is Time && other.toMillis() == toMillis()
    override fun hashCode() = toMillis().hashCode()
    override fun toString() = "$value ${unit.name.lowercase()}"
}

fun Long.millis() = Time(this, TimeUnit.MILLISECONDS)
