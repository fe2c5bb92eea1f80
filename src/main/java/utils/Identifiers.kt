/*
 * Derives a stable name-based UUID string from text through its UTF-8 bytes.
 */
package utils

import java.util.UUID

object Identifiers {
    /** A fixed-length id that stands for [value]: the same value always gives the same id. */
    fun toId(value: String): String = UUID.nameUUIDFromBytes(value.toByteArray()).toString()
}
