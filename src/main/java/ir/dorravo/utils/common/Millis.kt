package ir.dorravo.utils.common

import com.squareup.moshi.JsonQualifier

/** A Time written in JSON as milliseconds, not seconds. */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY)
annotation class Millis
