/*
 * A null-or-empty check callable as a static method: null and "" give false, and blank text gives
 * true.
 */
package utils

object StringUtils {
    fun isNotNullOrEmpty(value: String?) = !value.isNullOrEmpty()
}
