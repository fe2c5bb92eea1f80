/*
 * An exception that always carries both a message and its cause.
 */
package ir.dorravo.notification.actions

class ActionException(message: String, cause: Throwable) : Exception(message, cause)
