package ir.dorravo.notification

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import z0.a_2

class BackoffPolicyAdapter {
    @FromJson
    fun fromJson(json: String): a_2? {
        // Matching is exact and case-sensitive, so any other spelling yields null rather than an
        // error.
        return when {
            json == "exponential" -> a_2.EXPONENTIAL
            json == "linear" -> a_2.LINEAR
            else -> null
        }
    }

    @ToJson
    fun toJson(backoffPolicy: a_2) = when (backoffPolicy) {
        a_2.EXPONENTIAL -> "exponential"
        a_2.LINEAR -> "linear"
        else -> ""
    }

}
