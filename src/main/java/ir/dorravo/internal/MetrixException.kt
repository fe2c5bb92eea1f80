/*
 * The SDK's base exception. Its cause is optional and defaults to none.
 */
package ir.dorravo.internal

open class MetrixException(message: String, cause: Throwable? = null) : Exception(message, cause)
