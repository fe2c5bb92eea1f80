/*
 * Moshi adapter that maps WorkManager's BackoffPolicy to and from the lowercase strings
 * "exponential" and "linear".
 */
package ir.dorravo.notification

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import androidx.work.BackoffPolicy

class BackoffPolicyAdapter {
    @FromJson
    fun fromJson(json: String): BackoffPolicy? {
        // Matching is exact and case-sensitive, so "Exponential" or any other unknown string
        // yields null instead of throwing.
        return when {
            json == "exponential" -> BackoffPolicy.EXPONENTIAL
            json == "linear" -> BackoffPolicy.LINEAR
            else -> null
        }
    }

    @ToJson
    fun toJson(backoffPolicy: BackoffPolicy) = when (backoffPolicy) {
        // Any policy other than the two listed is written as an empty string.
        BackoffPolicy.EXPONENTIAL -> "exponential"
        BackoffPolicy.LINEAR -> "linear"
        else -> ""
    }

}
